/*
 * Turns a block position and side into a resource storage only for a narrow set of Mekanism
 * machines, returning null at the first failed check. The checks run in order: the loaded block
 * entity must be a `TileEntityMekanism` that passes `certified()` and is not reported by
 * `NativePhysicalMachine.ownsOperation`. It must also persist item containers and be in PUBLIC
 * security mode. The item handler is then fetched through the level's capability query attachment
 * and must be Mekanism's own proxy instance for that side. Only then is it wrapped in
 * `CertifiedItemStorage` with a codec built from the level's registries.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.infrastructure.external.CertifiedItemStorage
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.registry.NexusAttachments

import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.attachments.containers.ContainerType
import mekanism.common.capabilities.proxy.ProxyItemHandler
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.tier.BinTier
import mekanism.common.tile.TileEntityBin
import mekanism.common.tile.base.CapabilityTileEntity
import mekanism.common.tile.base.TileEntityMekanism
import mekanism.common.tile.factory.TileEntityItemStackToItemStackFactory
import mekanism.common.tile.machine.TileEntityCrusher
import mekanism.common.tile.machine.TileEntityEnergizedSmelter
import mekanism.common.tile.machine.TileEntityEnrichmentChamber

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.capabilities.Capabilities

internal class MekanismItemStorageAdapter : NexusResourceStorageAdapter {
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage? {
        val machine = LoadedBlockAccess.entity(level, position) as? TileEntityMekanism ?: return null
        if (!machine.certified() || NativePhysicalMachine.ownsOperation(machine)) return null
        // Any security mode other than PUBLIC, or a machine that does not persist item containers,
        // yields no storage.
        if (!machine.persists(ContainerType.ITEM) ||
            IBlockSecurityUtils.INSTANCE.getSecurityMode(level, position, machine) != SecurityMode.PUBLIC
        ) {
            return null
        }
        // Capability lookups go through this per-level attachment rather than querying the level
        // directly.
        val query = level.getData(NexusAttachments.capabilityQueries)
        val handler = query.get(Capabilities.ItemHandler.BLOCK, position, side) ?: return null
        // The exposed handler must be Mekanism's own proxy for this side, not a wrapper.
        if (handler::class.java != ProxyItemHandler::class.java ||
            handler !== CapabilityTileEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, side)
        ) return null
        return CertifiedItemStorage(machine, handler, ItemResourceCodec(level.registryAccess()))
    }

    /**
     * Compares the exact runtime class, so subclasses of the listed tiles fall to `else` and are
     * rejected. Bins pass unless they are creative tier, and factories pass only for the listed
     * types.
     */
    private fun TileEntityMekanism.certified() = when (this::class.java) {
        TileEntityCrusher::class.java,
        TileEntityEnergizedSmelter::class.java,
        TileEntityEnrichmentChamber::class.java -> true
        TileEntityBin::class.java -> (this as TileEntityBin).tier != BinTier.CREATIVE
        TileEntityItemStackToItemStackFactory::class.java ->
            (this as TileEntityItemStackToItemStackFactory).factoryType in factoryTypes
        else -> false
    }

    companion object {
        /**
         * The factory types that mirror the three single machines accepted above.
         */
        private val factoryTypes = setOf(FactoryType.CRUSHING, FactoryType.ENRICHING, FactoryType.SMELTING)
    }
}
