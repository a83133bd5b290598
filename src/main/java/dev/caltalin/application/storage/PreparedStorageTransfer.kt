/*
 * Wraps a transfer amount, its split across storage units and a deferred publish action that
 * commit runs once.
 */
package dev.caltalin.application.storage

class PreparedStorageTransfer internal constructor(
    val amount: Long,
    private val publish: () -> Unit,
    private val allocation: Map<StorageUnit, Long> = emptyMap()
) {
    private var committed = false

    /**
     * A unit absent from the allocation reports zero, as does every unit when no allocation was
     * given.
     */
    fun amountAt(unit: StorageUnit): Long = allocation.getOrDefault(unit, 0L)

    fun commit(): Long {
        check(!committed) { "Storage transfer already committed" }
        publish()
        committed = true
        return amount
    }
}
