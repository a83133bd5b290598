/*
 * Stages changes across a fixed set of storage units: ledgers are copied into prepared and their
 * revisions recorded, traffic is reserved through a projection, and commit adopts only the copies
 * whose revision now differs, after checking that no live ledger moved.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.resource.ResourceLedger

internal class StorageTransaction(private val units: List<StorageUnit>) {
    private val traffic = TrafficProjection(units)
    private val revisions = units.map { it.ledger.revision }
    private val reads = linkedSetOf<Pair<Int, ResourceKey>>()
    /**
     * Units sharing one ledger would have it adopted from two separate copies, so duplicates fail
     * construction.
     */
    init { require(units.map(StorageUnit::ledger).distinct().size == units.size) { "Duplicate storage owner" } }
    val prepared: List<ResourceLedger> = units.map { it.ledger.copy() }

    fun allocateRead(index: Int, key: ResourceKey, amount: Long): Long {
        val allocated = traffic.allocate(index, TransferDirection.READ, key, amount)
        // Only nonzero reads are recorded, once per index and key, so placement is told after
        // commit.
        if (allocated > 0) reads += index to key
        return allocated
    }
    fun allocateWrite(index: Int, key: ResourceKey, amount: Long) = traffic.allocate(index, TransferDirection.WRITE, key, amount)
    fun allocateMove(source: Int, destination: Int, key: ResourceKey, amount: Long) = traffic.allocateMove(source, destination, key, amount)
    fun commit() {
        traffic.validate(units)
        check(units.indices.all { units[it].ledger.revision == revisions[it] }) { "Storage changed during transaction preparation" }
        val changed = units.zip(prepared).filter { (unit, ledger) -> unit.ledger.revision != ledger.revision }
        changed.forEach { (unit, ledger) -> unit.ledger.adopt(ledger) }
        traffic.commit()
        reads.forEach { (index, key) -> units[index].placement?.read(key) }
        changed.forEach { (unit, _) -> unit.changed() }
    }
}
