/*
 * Orders storage units for inserting one resource key, moving only units that have a placement.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey

internal object StorageAllocation {
    fun insertion(units: List<StorageUnit>, key: ResourceKey): List<Int> {
        val hot = units.any { it.placement?.hot(key) == true }
        // Hot resources prefer the fastest readers, cold ones the largest capacity; ties go to the emptiest unit.
        val comparator = compareByDescending<Int> { if (hot) units[it].placement!!.readBandwidth else units[it].ledger.capacity(key.type) }
        val drives = units.indices.filter { units[it].placement != null }.sortedWith(comparator.thenBy { fill(units[it], key) }).iterator()
        // Unplaced units keep their own slot and the placed ones fill the rest in sorted order, so
        // [unplaced, bandwidth 5, bandwidth 9] on a hot key gives [0, 2, 1].
        return units.indices.map { if (units[it].placement == null) it else drives.next() }
    }

    private fun fill(unit: StorageUnit, key: ResourceKey): Double {
        val capacity = unit.ledger.capacity(key.type)
        // Zero capacity counts as full, so such units sort last among ties.
        return if (capacity == 0L) 1.0 else 1.0 - unit.ledger.remainingCapacity(key.type).toDouble() / capacity
    }
}
