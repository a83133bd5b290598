/*
 * Block entity that acts as an endless energy source while its block is enabled and it sits in a
 * server level. Each tick, supply pushes TRANSFER_PER_FACE into every receiving neighbour. It does
 * this through six capability caches built on the first call and reused afterwards. The exposed
 * capability lets others pull up to the same amount per call, reports Int.MAX_VALUE stored while
 * enabled, and accepts nothing.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.capabilities.BlockCapabilityCache
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.energy.IEnergyStorage

class CreativeEnergySourceBlockEntity(position: BlockPos, state: BlockState) :
    BlockEntity(NexusBlockEntities.creativeEnergySource.get(), position, state) {
    /**
     * This is computed on every read, so removal, a client copy or a disabled state stops pushing
     * and pulling at once.
     */
    private val enabled get() = !isRemoved && level is ServerLevel &&
        blockState.getValue(BlockStateProperties.ENABLED)

    /**
     * Null until supply first runs; after that it holds one cache per direction.
     */
    private var receivers: List<BlockCapabilityCache<IEnergyStorage, Direction?>>? = null

    val capability: IEnergyStorage = object : IEnergyStorage {
        override fun receiveEnergy(toReceive: Int, simulate: Boolean) = 0

        // A request for 5_000_000 returns 1_000_000, and a negative request returns 0. Nothing is
        // deducted, because there is no stock.
        override fun extractEnergy(toExtract: Int, simulate: Boolean) =
            if (enabled) toExtract.coerceIn(0, TRANSFER_PER_FACE) else 0

        override fun getEnergyStored() = if (enabled) Int.MAX_VALUE else 0

        override fun getMaxEnergyStored() = Int.MAX_VALUE

        override fun canExtract() = enabled

        override fun canReceive() = false
    }

    fun supply() {
        val world = level as? ServerLevel ?: return
        if (!enabled) return
        // Each cache watches the neighbour on one side and asks it for the face touching this
        // block. It stays valid only while this entity is not removed, and the invalidation
        // callback does nothing.
        val caches = receivers ?: Direction.entries.map { direction ->
            BlockCapabilityCache.create(
                Capabilities.EnergyStorage.BLOCK,
                world,
                worldPosition.relative(direction),
                direction.opposite,
                { !isRemoved },
                {},
            )
        }.also { receivers = it }
        // Only neighbours reporting canReceive are offered energy. The amount they accept is
        // ignored.
        caches.forEach { handler ->
            handler.capability?.takeIf(IEnergyStorage::canReceive)
                ?.receiveEnergy(TRANSFER_PER_FACE, false)
        }
    }

    companion object {
        const val TRANSFER_PER_FACE = 1_000_000
    }
}
