/*
 * Caches block capability lookups on one server level by capability, position and side, and evicts
 * the least recently used entry once 4096 are held. Each entry is also the level's invalidation
 * listener. Invalidation marks the entry dirty so it is recomputed on the next get, and an evicted
 * entry asks to be dropped.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.LoadedBlockAccess
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.capabilities.BlockCapability
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener

internal class WorldCapabilityQueries(private val level: ServerLevel) {
    // Access-ordered, so the first entry is always the least recently used one.
    private val entries = LinkedHashMap<Key, Entry>(16, 0.75f, true)

    fun <T> get(capability: BlockCapability<T, Direction?>, position: BlockPos, side: Direction?): T? {
        // A position in an unloaded chunk returns null without creating a cache entry.
        val chunk = LoadedBlockAccess.chunk(level, position) ?: return null
        // The immutable copy keeps the key stable if the caller later changes a mutable position.
        val key = Key(capability, position.immutable(), side)
        val entry = entries.getOrPut(key) {
            if (entries.size >= MAX_ENTRIES) {
                val oldest = entries.entries.iterator()
                // An evicted listener reports itself as no longer needed on the next invalidation.
                oldest.next().value.retained = false
                oldest.remove()
            }
            Entry().also { level.registerCapabilityListener(key.position, it) }
        }

        if (entry.dirty) {
            val state = chunk.getBlockState(key.position)
            // If the state expects a block entity but none is present, this returns null and the
            // entry stays dirty, so a later call retries.
            val blockEntity = if (state.hasBlockEntity()) chunk.getBlockEntity(key.position) ?: return null else null
            entry.value = level.getCapability(capability, key.position, state, blockEntity, side)
            entry.dirty = false
        }

        @Suppress("UNCHECKED_CAST")
        return entry.value as T?
    }

    private data class Key(val capability: BlockCapability<*, *>, val position: BlockPos, val side: Direction?)

    private class Entry : ICapabilityInvalidationListener {
        var retained: Boolean = true
        var dirty: Boolean = true
        var value: Any? = null

        override fun onInvalidate(): Boolean {
            dirty = true
            value = null
            return retained
        }
    }

    companion object {
        private const val MAX_ENTRIES = 4096
    }
}
