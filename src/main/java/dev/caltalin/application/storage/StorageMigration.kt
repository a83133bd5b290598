/*
 * Stages moves of up to a set number of resource types from one unit onto destinations inside one
 * StorageTransaction, and returns the per-key moved totals with that transaction.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.addExact

internal object StorageMigration {
    fun prepare(source: StorageUnit, destinations: List<StorageUnit>, maximumTypes: Int = 16, offset: Int = 0): PreparedMigration {
        require(maximumTypes > 0 && offset >= 0 && source !in destinations)
        val transaction = StorageTransaction(listOf(source) + destinations)
        val origin = transaction.prepared.first()
        val moved = linkedMapOf<ResourceKey, Long>()
        // Sorting gives a stable order, so rotating by offset lets repeated calls cycle through
        // types; with 5 types and offset 7, moving starts at the third type.
        val available = origin.snapshot().available.entries.sortedWith(compareBy({ it.key.type.value }, { it.key.id }, { it.key.components }))
        val start = if (available.isEmpty()) 0 else offset % available.size
        val resources = (available.drop(start) + available.take(start)).take(maximumTypes)
        for ((key, amount) in resources) {
            var remaining = amount
            for (index in 1 until transaction.prepared.size) {
                val target = transaction.prepared[index]
                // Destinations are tried in order, and the transaction may allocate less than
                // requested.
                val allocation = transaction.allocateMove(0, index, key, minOf(remaining, target.remainingCapacity(key.type)))
                if (allocation > 0) {
                    // Both sides must succeed, or check throws IllegalStateException.
                    check(origin.extract(ResourceStack(key, allocation)) && target.insert(ResourceStack(key, allocation)))
                    moved.addExact(key, allocation)
                    remaining -= allocation
                }
                if (remaining == 0L) break
            }
        }
        return PreparedMigration(moved.toMap(), transaction)
    }
}
