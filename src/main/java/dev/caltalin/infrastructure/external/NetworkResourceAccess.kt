/*
 * Treats internal storage and an external inventory snapshot as one pool, and pulls external
 * resources into internal storage on demand. stored and available add the snapshot's contents on
 * top of internal figures. acquireStatus works out each key's shortfall against internal
 * availability, then checks in turn that the snapshot covers it, that internal storage has room
 * per type, and finally imports each shortfall from the external storages. acquire and
 * extractAtMost build on that result.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.api.resource.immutableQuantities
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.resource.AcquisitionResult

class NetworkResourceAccess(
    val internal: AggregatedStorage,
    val external: ExternalInventorySnapshot,
) {
    fun stored(): Map<ResourceKey, Long> = combined(internal.stored())

    fun available(): Map<ResourceKey, Long> = combined(internal.available())

    private fun combined(owned: Map<ResourceKey, Long>): Map<ResourceKey, Long> {
        val result = owned.toMutableMap()
        external.contents.forEach { (key, value) -> result.addExact(key, value) }
        return result.immutableQuantities()
    }

    fun acquire(requested: Map<ResourceKey, Long>): Boolean =
        acquireStatus(requested) == AcquisitionResult.READY

    fun acquireStatus(requested: Map<ResourceKey, Long>): AcquisitionResult {
        requested.immutableQuantities()
        val available = internal.available()
        // Example: 10 requested, 4 available internally gives a shortfall of 6; keys already
        // covered are dropped.
        val destination = requested.mapValues { (key, amount) ->
            (amount - available.getOrDefault(key, 0L)).coerceAtLeast(0L)
        }.filterValues { it > 0L }
        // When internal storage already covers everything, external inventories are not touched.
        if (destination.isEmpty()) return AcquisitionResult.READY
        if (destination.any { (key, amount) -> external.contents.getOrDefault(key, 0L) < amount }) {
            return AcquisitionResult.WAITING_RESOURCE
        }
        // Room is checked per type, so shortfalls of different keys with the same type add up
        // against one capacity.
        val requiredCapacity = LinkedHashMap<ResourceTypeId, Long>()
        destination.forEach { (key, amount) ->
            requiredCapacity[key.type] = Math.addExact(requiredCapacity.getOrDefault(key.type, 0L), amount)
        }
        val stored = internal.stored()
        val lacksSpace = requiredCapacity.any { (type, needed) ->
            val capacity = internal.capacity(type)
            val used = stored.filterKeys { it.type == type }.values.fold(0L, Math::addExact)
            needed > capacity - used
        }
        if (lacksSpace) return AcquisitionResult.WAITING_OUTPUT_SPACE
        // Sorting gives a fixed import order; once a key is not fully imported the fold returns
        // WAITING_TRANSFER and skips the rest, while imports already done stay in place.
        return destination.entries.sortedWith(
            compareBy<Map.Entry<ResourceKey, Long>>(
                { it.key.type.value },
                { it.key.id },
                { it.key.components },
            )
        ).fold(AcquisitionResult.READY) { status, (key, required) ->
            if (status != AcquisitionResult.READY) return@fold status
            var remaining = required
            for (inventory in external.storages) {
                if (remaining == 0L) break
                remaining -= inventory.importInto(ResourceStack(key, remaining), internal)
            }
            if (remaining == 0L) AcquisitionResult.READY else AcquisitionResult.WAITING_TRANSFER
        }
    }

    fun extractAtMost(request: ResourceStack): Long {
        // Capped by combined availability, internal plus snapshot.
        val amount = minOf(request.amount, available().getOrDefault(request.key, 0L))
        if (amount == 0L) return 0L
        // The result of acquire is ignored; the internal extraction below returns what it really
        // removed, which may be less than amount.
        acquire(mapOf(request.key to amount))
        return internal.extractAtMost(ResourceStack(request.key, amount))
    }
}
