/*
 * A ledger-backed unit for transactions; traffic and placement default to null.
 */
package dev.caltalin.application.storage

import dev.caltalin.domain.resource.ResourceLedger

interface StorageUnit {
    val ledger: ResourceLedger
    val traffic: StorageTraffic? get() = null
    val placement: StoragePlacement? get() = null
    fun changed()
}
