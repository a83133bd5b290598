/*
 * Tracks recent reads per key in a bounded map to decide whether a key counts as hot.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey

class StoragePlacement(val readBandwidth: Long) {
    private data class Heat(val reads: Int, val tick: Long)
    private val recent = LinkedHashMap<ResourceKey, Heat>()
    private var tick = 0L
    init { require(readBandwidth >= 0) }
    fun atTick(value: Long) { tick = value }
    fun hot(key: ResourceKey): Boolean = recent[key]?.let { it.reads >= 4 && tick - it.tick in 0..600 } == true
    fun read(key: ResourceKey) {
        // Reinserting moves the key to the end, so eviction drops the least recently read key;
        // reads older than 600 ticks restart the count at 1.
        val prior = recent.remove(key)?.takeIf { tick - it.tick in 0..600 }
        recent[key] = Heat(minOf(4, (prior?.reads ?: 0) + 1), tick)
        if (recent.size > 256) recent.remove(recent.keys.first())
    }
}
