/*
 * Holds at most one resource key of a fixed type, up to a fixed capacity, with null meaning empty.
 * Insert and extract move as much of a request as they can and return the amount moved; with
 * simulate set, they report that amount without changing the contents.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId

class SingleResourceTank(val type: ResourceTypeId, val capacity: Long) {
    var contents: ResourceStack? = null
        private set

    init {
        require(capacity > 0)
    }

    fun restore(value: ResourceStack?) {
        require(value == null || value.key.type == type && value.amount in 1..capacity)
        contents = value
    }
    fun insert(request: ResourceStack, simulate: Boolean): Long {
        val current = contents
        if (request.key.type != type || current != null && current.key != request.key) return 0
        // Clamped to the space left: a tank of capacity 100 holding 70 accepts 30 of a 50 request.
        val accepted = minOf(request.amount, capacity - (current?.amount ?: 0L))
        if (!simulate && accepted > 0) {
            contents = ResourceStack(request.key, (current?.amount ?: 0L) + accepted)
        }
        return accepted
    }
    fun extract(request: ResourceStack, simulate: Boolean): Long {
        val current = contents ?: return 0
        if (current.key != request.key) return 0
        val removed = minOf(request.amount, current.amount)
        if (!simulate && removed > 0) {
            contents = if (removed == current.amount) {
                null
            } else {
                ResourceStack(current.key, current.amount - removed)
            }
        }
        return removed
    }
}
