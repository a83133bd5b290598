/*
 * Answers, per item id, whether the extension registry accepts the item as an installable machine
 * and whether it counts as a physical machine. Physical machines are three vanilla furnace types
 * plus ids supplied by extensions. Each answer is cached and never invalidated, so later registry
 * changes do not affect ids already cached.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.NexusMachineHints
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.util.UUID

object MachineCompatibility {
    data class Hint(
        val installed: Boolean,
        val physical: Boolean
    )

    /**
     * The set is built on its first read, so extensions registered after the first hint miss are
     * not included.
     */
    private val physical by lazy {
        setOf("minecraft:furnace", "minecraft:blast_furnace", "minecraft:smoker") +
            NexusExtensions.extensions
                .filterIsInstance<NexusMachineHints>()
                .flatMap { extension ->
                    extension.physicalMachineItems()
                }
    }

    // Access-ordered LRU cache of item hints, bounded to 4096 entries.
    private val cache = object : LinkedHashMap<String, Hint>(64, .75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Hint>): Boolean {
            // Returning true evicts the least recently accessed entry; for example, adding a
            // 4097th distinct id drops the id that has gone longest without a lookup.
            return size > 4_096
        }
    }

    /**
     * Synchronized because, in an access-ordered map, even a cache hit reorders entries.
     */
    @Synchronized
    fun hint(item: String): Hint {
        return cache.getOrPut(item) {
            Hint(
                NexusExtensions.registry.machine(UUID(0L, 0L), ResourceKey(ResourceTypeId.ITEM, item)) != null,
                item in physical
            )
        }
    }
}
