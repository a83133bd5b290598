/*
 * Caches terminal listings for one tick, and a new tick number clears everything. Up to eight
 * listings are kept in access order, and least recently used ones are evicted when the count or
 * the estimated byte total would exceed its limit. The producer runs only on a miss.
 */
package dev.caltalin.infrastructure.menu

import java.util.Collections
import java.util.LinkedHashMap

class TerminalListingCache {
    private data class Listing(val entries: List<TerminalEntry>, val weight: Long)

    private var tick = Long.MIN_VALUE
    private var bytes = 0L
    var tagRevision = 0L
        private set
    private val listings = LinkedHashMap<TerminalListingKey, Listing>(8, 0.75f, true)

    /**
     * Bumps tagRevision and drops all listings; incrementExact throws on overflow instead of
     * wrapping.
     */
    fun invalidateTags() {
        tagRevision = Math.incrementExact(tagRevision)
        listings.clear()
        bytes = 0L
    }

    internal fun get(
        currentTick: Long,
        key: TerminalListingKey,
        produce: () -> List<TerminalEntry>
    ): List<TerminalEntry> {
        if (tick != currentTick) {
            listings.clear()
            bytes = 0L
            tick = currentTick
        }
        listings[key]?.let { return it.entries }
        // Copied and wrapped unmodifiable, so the cached list cannot change through the producer's
        // list or through a caller.
        val entries = Collections.unmodifiableList(produce().toList())
        val nodes = key.storage.network?.nodes?.size ?: 0
        // Rough memory estimate of the listing
        val weight = 512L + nodes * 80L +
            key.storage.cores.size * 64L +
            entries.sumOf { 128L + (it.key.id.length + it.key.components.length + it.key.type.value.length) * 2L }
        // A listing heavier than the whole 8 MiB budget is returned without being cached.
        if (weight > MAX_BYTES) return entries
        // Evicts least recently used entries until fewer than eight remain and the new weight
        // fits. For example, with 7 MiB cached and a 2 MiB listing, eviction continues until at
        // most 6 MiB remain.
        while (listings.size >= 8 || weight > MAX_BYTES - bytes) {
            val oldest = listings.entries.iterator()
            bytes -= oldest.next().value.weight
            oldest.remove()
        }
        listings[key] = Listing(entries, weight)
        bytes += weight
        return entries
    }

    companion object {
        private const val MAX_BYTES = 8L * 1_024L * 1_024L
    }
}
