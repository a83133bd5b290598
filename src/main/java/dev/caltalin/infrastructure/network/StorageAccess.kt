/*
 * Reports per-type capacity and usage for one storage snapshot, either from the deposit storage
 * alone or with external network capacity and buffer amounts added; any absent source counts as
 * zero.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.external.NetworkResourceAccess

data class StorageAccess(
    val stamp: StorageAccessStamp,
    val storage: AggregatedStorage?,
    val resources: NetworkResourceAccess? = null,
    val deposits: AggregatedStorage? = storage,
    val bufferUsage: Map<ResourceTypeId, Long> = emptyMap()
) {
    fun internalCapacity(type: ResourceTypeId): Long =
        deposits?.capacity(type) ?: 0L

    /**
     * Sums every stored entry whose key has the given type; addExact throws ArithmeticException on
     * overflow rather than wrapping.
     */
    fun internalUsage(type: ResourceTypeId): Long =
        (deposits?.stored() ?: emptyMap())
            .filterKeys { it.type == type }
            .values
            .fold(0L) { total, amount -> Math.addExact(total, amount) }

    /**
     * Example: deposit capacity 100, external 50 and buffer 10 give 160.
     */
    fun capacity(type: ResourceTypeId): Long {
        val external = resources?.external?.capacities?.get(type) ?: 0L
        return Math.addExact(
            Math.addExact(deposits?.capacity(type) ?: 0L, external),
            bufferUsage.getOrDefault(type, 0L)
        )
    }
}
