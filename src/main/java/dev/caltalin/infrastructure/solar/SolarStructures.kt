/*
 * Tracks which chunks each attached solar generator's footprint covers, and checks those
 * footprints on level ticks. Chunk load and unload events and partRemoved mark the affected roots
 * dirty. On each post-tick, reconcile pulls due retries into the dirty set, checks a batch,
 * refills replaceable cells, sets structureReady and reschedules failures RETRY_TICKS later. The
 * event handlers only act on levels that already carry the attachment.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Block
import net.neoforged.neoforge.event.level.ChunkEvent
import net.neoforged.neoforge.event.tick.LevelTickEvent

/**
 * Per-level watch over the loaded solar generators' footprints. A generator is ready only while
 * every footprint cell is loaded and holds its part; empty cells are filled in again, cells taken
 * by other blocks keep the generator unavailable until they clear.
 */
class SolarStructures {
    private val generators = linkedMapOf<BlockPos, SolarGeneratorBlockEntity>()
    private val footprints = linkedMapOf<BlockPos, Set<Long>>()
    /**
     * Reverse index from chunk key to the roots whose footprints reach into that chunk; forget
     * drops a chunk's entry once its set is empty.
     */
    private val chunks = linkedMapOf<Long, MutableSet<BlockPos>>()
    /**
     * Insertion-ordered and duplicate-free, so a root marked twice is checked once and take(16)
     * serves the oldest first.
     */
    private val dirty = linkedSetOf<BlockPos>()
    // Roots to re-check, keyed by the game time at which they become due
    private val delayed = sortedMapOf<Long, MutableSet<BlockPos>>()

    fun attach(entity: SolarGeneratorBlockEntity) {
        val root = entity.blockPos.immutable()
        forget(root)
        generators[root] = entity
        // Example: a root at x 15 with offset x +1 reaches x 16, which is in the next chunk, so
        // covered holds two keys.
        val covered = SolarFootprint.offsets(entity.tier).map { ChunkPos.asLong(root.offset(it.x, it.y, it.z)) }.toSet()
        footprints[root] = covered
        covered.forEach { chunks.getOrPut(it) { linkedSetOf() }.add(root) }
        dirty += root
    }

    fun detach(entity: SolarGeneratorBlockEntity) {
        // Identity check: a stale entity that detaches after a new one attached at the same
        // position leaves the new one in place.
        if (generators[entity.blockPos] === entity) forget(entity.blockPos)
    }

    /** A part cell of [root] was removed: the generator stops until its footprint is checked again. */
    fun partRemoved(level: ServerLevel, root: BlockPos) {
        val entity = generators[root] ?: return
        if (entity.level === level) entity.structureReady = false
        dirty += root
    }

    private fun forget(root: BlockPos) {
        generators.remove(root)
        footprints.remove(root)?.forEach { chunk -> chunks[chunk]?.also { it.remove(root); if (it.isEmpty()) chunks.remove(chunk) } }
        dirty.remove(root)
    }

    private fun changed(chunk: Long) {
        dirty += chunks[chunk].orEmpty()
    }

    private fun reconcile(level: ServerLevel) {
        // Drains every delayed bucket that is due by now, earliest first, and stops at the first
        // future key; at game time 150, buckets at 140 and 180 release only 140. Roots detached in
        // the meantime are dropped.
        generateSequence { delayed.takeIf { it.isNotEmpty() }?.firstKey()?.takeIf { it <= level.gameTime }?.let { delayed.remove(it) } }
            .flatten()
            .filter { it in generators }
            .forEach(dirty::add)
        if (dirty.isEmpty()) return
        // At most 16 footprints are checked per tick; the rest stay queued
        val batch = dirty.take(16).also { dirty.removeAll(it.toSet()) }
        for (root in batch) {
            val entity = generators[root] ?: continue
            if (entity.isRemoved || entity.level !== level) {
                forget(root)
                continue
            }
            val ready = check(level, entity)
            entity.structureReady = ready
            // A failed check is retried RETRY_TICKS later, at 140 for a failure at 100, unless a
            // chunk event or partRemoved marks the root sooner.
            if (!ready) delayed.getOrPut(level.gameTime + RETRY_TICKS) { linkedSetOf() }.add(root)
        }
    }

    private fun check(level: ServerLevel, entity: SolarGeneratorBlockEntity): Boolean {
        var ready = true
        for (offset in SolarFootprint.offsets(entity.tier)) {
            if (offset == BlockPos.ZERO) continue
            val cell = entity.blockPos.offset(offset.x, offset.y, offset.z)
            // An unloaded cell makes the generator not ready, but the loop goes on, so loaded
            // empty cells still get refilled in this pass.
            if (!level.hasChunkAt(cell)) {
                ready = false
                continue
            }
            val expected = SolarGeneratorBlock.part(offset)
            val current = level.getBlockState(cell)
            if (current == expected) continue
            // A differing cell is filled only if it is in bounds, replaceable and setBlock
            // succeeds; a cell filled this way counts as correct.
            if (!(level.isInWorldBounds(cell) && current.canBeReplaced() && level.setBlock(cell, expected, Block.UPDATE_ALL))) ready = false
        }
        return ready
    }

    companion object {
        private const val RETRY_TICKS = 40L

        fun get(level: ServerLevel): SolarStructures = level.getData(NexusAttachments.solarStructures)

        fun tick(event: LevelTickEvent.Post) {
            val level = event.level as? ServerLevel ?: return
            if (level.hasData(NexusAttachments.solarStructures)) get(level).reconcile(level)
        }

        fun loaded(event: ChunkEvent.Load) {
            val level = event.level as? ServerLevel ?: return
            val chunk = event.chunk.pos.toLong()
            // The marking is queued on the server thread rather than done inside the load event.
            level.server.execute { if (level.hasData(NexusAttachments.solarStructures)) get(level).changed(chunk) }
        }

        fun unloaded(event: ChunkEvent.Unload) {
            val level = event.level as? ServerLevel ?: return
            if (level.hasData(NexusAttachments.solarStructures)) get(level).changed(event.chunk.pos.toLong())
        }
    }
}
