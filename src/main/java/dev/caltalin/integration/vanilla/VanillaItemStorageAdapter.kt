package dev.caltalin.integration.vanilla

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.infrastructure.external.CertifiedItemStorage
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.WorldlyContainer
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity
import net.minecraft.world.level.block.entity.DispenserBlockEntity
import net.minecraft.world.level.block.entity.DropperBlockEntity
import net.minecraft.world.level.block.entity.FurnaceBlockEntity
import net.minecraft.world.level.block.entity.HopperBlockEntity
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity
import net.minecraft.world.level.block.entity.SmokerBlockEntity
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.items.VanillaHopperItemHandler
import net.neoforged.neoforge.items.wrapper.InvWrapper
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper

/** Certifies only exact vanilla inventories and their untouched vanilla item handlers. */
class VanillaItemStorageAdapter : NexusResourceStorageAdapter {
    /**
     * Owners are matched by exact runtime class, so a subclass of any listed block entity is never
     * certified, even when it behaves like the vanilla one.
     */
    companion object {
        private val supportedOwners = setOf(FurnaceBlockEntity::class.java, BlastFurnaceBlockEntity::class.java, SmokerBlockEntity::class.java, HopperBlockEntity::class.java, DispenserBlockEntity::class.java, DropperBlockEntity::class.java, ShulkerBoxBlockEntity::class.java, BrewingStandBlockEntity::class.java)
    }

    /**
     * Returns null whenever the block at this position and side cannot be certified, so callers
     * must treat null as "not supported" rather than "empty".
     */
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage? {
        val owner = LoadedBlockAccess.entity(level, position) ?: return null
        // Owners for which NativePhysicalMachine.ownsOperation reports true are skipped even when
        // their class is listed.
        if (owner::class.java !in supportedOwners || NativePhysicalMachine.ownsOperation(owner)) return null
        // The handler comes from the level's capability query attachment for this exact side, so
        // one block can be certified on one face and rejected on another.
        val handler = level.getData(NexusAttachments.capabilityQueries).get(Capabilities.ItemHandler.BLOCK, position, side) ?: return null
        // Each branch requires the handler's class to equal the wrapper class exactly and to wrap
        // this very owner. A WorldlyContainer passes only if its handler equals a freshly built
        // SidedInvWrapper for the same owner and side.
        val exact = when (owner) {
            is WorldlyContainer -> handler::class.java == SidedInvWrapper::class.java && handler == SidedInvWrapper(owner, side)
            is HopperBlockEntity -> handler::class.java == VanillaHopperItemHandler::class.java && (handler as InvWrapper).`inv` === owner
            else -> handler::class.java == InvWrapper::class.java && (handler as InvWrapper).`inv` === owner
        }
        // A new codec is built from the level's registry access on every successful resolve.
        return if (exact) CertifiedItemStorage(owner, handler, ItemResourceCodec(level.registryAccess())) else null
    }
}
