/*
 * Presents several storage units as one store. Read methods add up each unit's ledger snapshot.
 * Insert and extract methods work on the prepared ledgers of a StorageTransaction and return an
 * object whose commit runs that transaction's commit. Insertion visits units in the order from
 * StorageAllocation.insertion, while extraction visits them in list order.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.api.resource.immutableQuantities
import dev.caltalin.domain.resource.StorageSnapshot

/** Aggregate view over several storage units; changes are staged in a transaction and applied on commit. */
class AggregatedStorage(private val units: List<StorageUnit>) {
    init {
        // Ledgers are compared by equality, so two units sharing a ledger fail here instead of
        // having their capacity and stock counted twice.
        require(units.map(StorageUnit::ledger).distinct().size == units.size) { "Duplicate storage owner" }
    }

    /**
     * Membership is judged by ledger identity, not by the unit object.
     */
    fun contains(unit: StorageUnit): Boolean = units.any { it.ledger === unit.ledger }

    fun available(): Map<ResourceKey, Long> = quantities { it.available }
    fun stored(): Map<ResourceKey, Long> = quantities { it.stored }

    /**
     * Math.addExact throws ArithmeticException on overflow rather than wrapping the total.
     */
    fun capacity(type: ResourceTypeId): Long = units.fold(0L) { sum, unit -> Math.addExact(sum, unit.ledger.capacity(type)) }

    fun insertAtMost(stack: ResourceStack): Long = prepareInsertion(stack).commit()
    /**
     * The optional limit caps what each unit may take and must not be negative. Example: amount 10
     * and a first unit with 4 free gives it 4, leaving 6 for the next unit.
     */
    fun prepareInsertion(stack: ResourceStack, limit: (StorageUnit) -> Long = { Long.MAX_VALUE }): PreparedStorageTransfer {
        val transfer = LinkedHashMap<StorageUnit, Long>()
        val transaction = StorageTransaction(units)
        var remaining = stack.amount
        for (index in StorageAllocation.insertion(units, stack.key)) {
            val ledger = transaction.prepared[index.toInt()]
            val allowed = minOf(remaining, ledger.remainingCapacity(stack.key.type), limit(units[index.toInt()]).also { require(it >= 0) })
            val granted = transaction.allocateWrite(index.toInt(), stack.key, allowed)
            if (granted > 0) {
                transfer[units[index.toInt()]] = granted
                // Writing into the prepared ledger keeps the transaction's view in step with the
                // grants; a refusal throws IllegalStateException.
                check(ledger.insert(ResourceStack(stack.key, granted)))
                remaining -= granted
            }
            if (remaining == 0L) break
        }
        // The reported amount is what was placed, which may be less than requested.
        return PreparedStorageTransfer(stack.amount - remaining, transaction::commit, transfer)
    }
    /**
     * Each key must be fully covered, otherwise null is returned. An empty request is rejected.
     */
    fun prepareExtractionExact(amounts: Map<ResourceKey, Long>): PreparedStorageExtraction? {
        val requested = amounts.immutableQuantities()
        require(requested.isNotEmpty())
        val transaction = StorageTransaction(units)
        for ((key, amount) in requested) {
            var remaining = amount
            for ((index, ledger) in transaction.prepared.withIndex()) {
                val granted = transaction.allocateRead(index, key, minOf(remaining, ledger.snapshot().available.getOrDefault(key, 0L)))
                if (granted > 0) {
                    check(ledger.extract(ResourceStack(key, granted)))
                    remaining -= granted
                }
                if (remaining == 0L) break
            }
            // Returning here drops the transaction without calling commit.
            if (remaining != 0L) return null
        }
        return PreparedStorageExtraction(transaction::commit)
    }
    fun extractAtMost(stack: ResourceStack): Long = prepareExtraction(stack).commit()

    /**
     * Unlike the exact variant, a shortfall is allowed and shows up as a smaller amount.
     */
    fun prepareExtraction(stack: ResourceStack): PreparedStorageTransfer {
        val transaction = StorageTransaction(units)
        var remaining = stack.amount
        for ((index, ledger) in transaction.prepared.withIndex()) {
            val granted = transaction.allocateRead(index, stack.key, minOf(remaining, ledger.snapshot().available.getOrDefault(stack.key, 0L)))
            if (granted > 0) {
                check(ledger.extract(ResourceStack(stack.key, granted)))
                remaining -= granted
            }
            if (remaining == 0L) break
        }
        return PreparedStorageTransfer(stack.amount - remaining, transaction::commit)
    }

    private fun quantities(select: (StorageSnapshot) -> Map<ResourceKey, Long>): Map<ResourceKey, Long> {
        val result = linkedMapOf<ResourceKey, Long>()
        // Totals per key are added with overflow checking.
        units.forEach { unit -> select(unit.ledger.snapshot()).forEach { (key, amount) -> result.addExact(key, amount) } }
        return result.immutableQuantities()
    }
}
