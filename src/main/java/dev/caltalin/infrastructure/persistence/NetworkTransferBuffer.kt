/*
 * Storage unit whose ledger is capped at 4096 item units and 256000 fluid units. Every change is
 * forwarded to the owner's dirty callback.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.StorageTraffic
import dev.caltalin.application.storage.StorageUnit
import dev.caltalin.domain.resource.ResourceLedger

class NetworkTransferBuffer(private val dirty: () -> Unit) : StorageUnit {
    companion object {
        val capacities = mapOf(
            ResourceTypeId.ITEM to 4096L,
            ResourceTypeId.FLUID to 256_000L)
    }
    override var traffic: StorageTraffic? = null
    override var ledger: ResourceLedger = ResourceLedger(capacities)
        private set
    fun restore(value: ResourceLedger) {
        // Rejects a loaded ledger unless its capacities equal the fixed map exactly, so saved data
        // cannot change the limits.
        require(value.checkpoint().capacities == capacities) { "Invalid network transfer buffer capacity" }
        ledger = value
    }

    override fun changed() = dirty()
}
