/*
 * Tracks multiblock layouts for loaded node block entities and checks them against the world on
 * each server tick. attach indexes a layout under every chunk its cells touch, so a chunk load or
 * a removed structure marks the affected structures dirty. reconcile then drains due retries and
 * checks a bounded batch. Each check either clears leftover cells, destroys a broken industrial
 * machine, or re-queues the position twenty ticks later. Nothing is checked while core storage is
 * unavailable.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.machine.ProductionBlockProtection
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.neoforged.neoforge.event.level.ChunkEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent

internal class LoadedStructures {
    /**
     * Keyed by the block entity's position, which need not be the layout's root.
     */
    private val nodes = linkedMapOf<BlockPos, StructureLayout>()
    private val entities = linkedMapOf<BlockPos, NexusNodeBlockEntity>()
    /**
     * Reverse index from packed chunk position to every tracked position whose layout has a cell
     * in that chunk.
     */
    private val chunks = linkedMapOf<Long, MutableSet<BlockPos>>()
    private val dirty = linkedSetOf<BlockPos>()
    // Positions to re-check, keyed by the game time at which they become due
    private val delayed = sortedMapOf<Long, MutableSet<BlockPos>>()

    private fun retry(position: BlockPos, tick: Long) { delayed.getOrPut(tick) { linkedSetOf() }.add(position) }

    fun attach(entity: NexusNodeBlockEntity) {
        val layout = StructureLayout.at(entity.blockPos, entity.blockState) ?: return
        // Clears any earlier entry first so chunk links from a previous layout don't linger.
        forget(entity.blockPos)
        entities[entity.blockPos] = entity
        nodes[entity.blockPos] = layout
        layout.cells.keys.map(ChunkPos::asLong).distinct().forEach { chunks.getOrPut(it) { linkedSetOf() }.add(entity.blockPos) }
        dirty += entity.blockPos
    }
    /**
     * Identity check so an outgoing entity can't unregister a replacement already attached at the
     * same position.
     */
    fun detach(entity: NexusNodeBlockEntity) { if (entities[entity.blockPos] === entity) forget(entity.blockPos) }
    private fun forget(position: BlockPos) {
        entities.remove(position)
        val layout = nodes.remove(position) ?: return
        layout.cells.keys.map(ChunkPos::asLong).distinct().forEach { chunk -> chunks[chunk]?.also { it.remove(position); if (it.isEmpty()) chunks.remove(chunk) } }
        dirty.remove(position)
        layout.cells.keys.map(ChunkPos::asLong).distinct().forEach(::changed)
    }
    fun changed(chunk: Long) { dirty += chunks[chunk].orEmpty() }
    fun reconcile(level: ServerLevel) {
        // Pulls every delayed bucket whose tick has passed, oldest first; positions forgotten
        // meanwhile are dropped.
        generateSequence { delayed.takeIf { it.isNotEmpty() }?.firstKey()?.takeIf { it <= level.gameTime }?.let { delayed.remove(it) } }
            .flatten()
            .filter { it in nodes }
            .forEach(dirty::add)
        if (dirty.isEmpty() || !CoreStorageData.get(level.server).available()) return
        // At most 64 structures are checked per tick; the rest stay queued
        val batch = dirty.take(64).also { dirty.removeAll(it.toSet()) }
        for (position in batch) {
            val layout = nodes[position] ?: continue
            // shr 4 turns block coordinates into chunk coordinates, e.g. x = -1 gives chunk -1.
            if (!level.chunkSource.hasChunk(position.x shr 4, position.z shr 4) || !level.hasChunkAt(layout.root)) {
                retry(position, level.gameTime + 20)
                continue
            }
            if (level.getBlockState(layout.root) != layout.rootState) {
                // The root no longer matches, so a non-root cell still holding its expected state
                // is removed as a leftover.
                if (position != layout.root && level.getBlockState(position) == layout.cells[position]) level.removeBlock(position, false)
                continue
            }
            val host = LoadedBlockAccess.entity(level, layout.root) as? ReferencedStorageBlockEntity<*>
            if (host?.record() != null) {
                if (layout.cells.keys.any { !level.hasChunkAt(it) }) {
                    retry(position, level.gameTime + 20)
                    continue
                }
                if (layout.cells.any { (loaded, expected) -> level.hasChunkAt(loaded) && level.getBlockState(loaded) != expected }
                        && layout.rootState.block is IndustrialMachineBlock
                        && ProductionBlockProtection.reason(level, layout.root) == null) {
                    if (!level.isPositionEntityTicking(layout.root)) {
                        retry(position, level.gameTime + 20)
                        continue
                    }
                    // Destroyed with drops only when cells mismatch, the root is an industrial
                    // machine and nothing protects it.
                    level.destroyBlock(layout.root, true)
                }
            } else if (host?.referenceProblem != null) {
                // A reported reference problem is left alone, with no retry.
                continue
            } else {
                retry(position, level.gameTime + 20)
            }
        }
    }

    companion object {
        fun loaded(event: ChunkEvent.Load) {
            val level = event.level as? ServerLevel ?: return
            val chunk = event.chunk.pos.toLong()
            level.server.execute { level.getData(NexusAttachments.structures).changed(chunk) }
        }

        fun tick(event: ServerTickEvent.Post) = event.server.allLevels.forEach { level ->
            level.getData(NexusAttachments.structures).reconcile(level)
        }
    }
}
