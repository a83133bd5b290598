/*
 * Finds the fluid handler of a Mekanism fluid tank block for a side, only when its chunk is
 * present and no fluid tank entity sits directly above it. The handler comes from the level's
 * NexusAttachments capabilityQueries and is returned only when it is a plain ProxyFluidHandler
 * wrapping this same tank.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.infrastructure.registry.NexusAttachments

import mekanism.common.capabilities.proxy.ProxyFluidHandler
import mekanism.common.tier.FluidTankTier
import mekanism.common.tile.TileEntityFluidTank

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.capability.IFluidHandler

class MekanismFluidStorageAdapter : NexusFluidStorageAdapter {
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): IFluidHandler? {
        // Chunk coordinates are block coordinates shifted right by 4; x = 37 gives chunk 2.
        if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4)) return null
        val tank = LoadedBlockAccess.entity(level, position) as? TileEntityFluidTank ?: return null
        if (tank::class != TileEntityFluidTank::class ||
            tank.tier == FluidTankTier.CREATIVE ||
            LoadedBlockAccess.entity(level, position.above()) is TileEntityFluidTank
        ) return null
        val handler = level.getData(NexusAttachments.capabilityQueries)
            .get(Capabilities.FluidHandler.BLOCK, position, side) as? ProxyFluidHandler ?: return null
        // The identity check rejects proxy subclasses and proxies whose internal handler is some
        // other object.
        return handler.takeIf { it::class == ProxyFluidHandler::class && it.internalHandler === tank }
    }
}
