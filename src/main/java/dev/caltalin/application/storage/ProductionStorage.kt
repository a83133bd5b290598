/*
 * Presents the ledgers of several storage units as one production inventory, spreading each
 * reservation, supply and transfer across the ledgers in list order. Every operation opens a
 * StorageTransaction over the units, works on its prepared ledgers and commits only once each
 * requested amount has been placed; early returns leave it uncommitted. prepareSupply and
 * prepareTransfer put the commit inside the returned PreparedProductionTransfer, so the caller
 * decides when it runs, while transform commits at once. Transfers draw inputs from the owner's
 * existing reservations, so reserve has to precede them.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.immutableQuantities
import dev.caltalin.domain.resource.ProductionInventory
import dev.caltalin.domain.resource.TransformResult
import java.util.UUID

/**
 * Exposes independent storage ledgers as one production inventory.
 */
class ProductionStorage(private val units: List<StorageUnit>) : ProductionInventory {
    init {
        // Rejects two units sharing one ledger, because the sums across ledgers would then count
        // its stock twice.
        require(units.map { it.ledger }.distinct().size == units.size) { "Duplicate storage owner" }
    }

    override fun reserve(owner: UUID, requested: Map<ResourceKey, Long>): Boolean {
        requested.immutableQuantities()
        // With no units there is no ledger to hold even an empty reservation, so the request
        // fails.
        if (units.isEmpty()) return false
        val transaction = StorageTransaction(units)
        val ledgers = transaction.prepared
        val planned = ledgers.associateWith { mutableMapOf<ResourceKey, Long>() }
        // Fills each resource greedily in ledger order: asking 10 when the first ledger has 6
        // available and the second 7 plans 6 and 4. Any shortfall returns false before any ledger
        // is reserved on.
        requested.forEach { (resource, amount) ->
            var missing = amount
            ledgers.forEach { ledger ->
                val allocated = minOf(missing, ledger.snapshot().available.getOrDefault(resource, 0L))
                if (allocated > 0L) planned.getValue(ledger)[resource] = allocated
                missing -= allocated
            }
            if (missing != 0L) return false
        }
        ledgers.forEach { ledger ->
            val reservation = planned.getValue(ledger)
            // An empty request still records an empty reservation on the first ledger, so that
            // prepareTransfer sees the owner as reserved; check throws if a ledger refuses what
            // planning found available.
            if (reservation.isNotEmpty() || requested.isEmpty() && ledger == ledgers.first()) check(ledger.reserve(owner, reservation))
        }
        transaction.commit()
        return true
    }

    override fun release(owner: UUID) {
        StorageTransaction(units).also {
            it.prepared.forEach { ledger -> ledger.release(owner) }
            it.commit()
        }
    }

    /** Prepares extraction of a stack from the available amounts of the ledgers; the returned transfer commits it. */
    fun prepareSupply(stack: ResourceStack): PreparedProductionTransfer {
        val transaction = StorageTransaction(units)
        val available = transaction.prepared.fold(0L) { total, ledger ->
            Math.addExact(total, ledger.snapshot().available.getOrDefault(stack.key, 0L))
        }
        // The total, summed with overflow checks, must cover the stack before anything is
        // extracted.
        if (available < stack.amount) return PreparedProductionTransfer(TransformResult.WAITING_RESOURCE)
        var missing = stack.amount
        transaction.prepared.forEachIndexed { index, ledger ->
            val allocated = transaction.allocateRead(index, stack.key, minOf(missing, ledger.snapshot().available.getOrDefault(stack.key, 0L)))
            if (allocated > 0L) check(ledger.extract(ResourceStack(stack.key, allocated)))
            missing -= allocated
        }
        if (missing > 0L) return PreparedProductionTransfer(TransformResult.WAITING_TRANSFER)
        return PreparedProductionTransfer(TransformResult.COMMITTED) { transaction.commit() }
    }

    override fun transform(owner: UUID, inputs: Map<ResourceKey, Long>, outputs: Map<ResourceKey, Long>): TransformResult {
        require(inputs.isNotEmpty() && outputs.isNotEmpty())
        return prepareTransfer(owner, inputs, outputs).commit()
    }

    fun prepareTransfer(
        owner: UUID,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): PreparedProductionTransfer {
        inputs.immutableQuantities()
        outputs.immutableQuantities()
        require(inputs.isNotEmpty() || outputs.isNotEmpty())
        // Without a reservation on any ledger the owner has nothing to draw inputs from.
        if (units.none { it.ledger.reserved(owner) != null }) return PreparedProductionTransfer(TransformResult.WAITING_RESOURCE)
        val transaction = StorageTransaction(units)
        val ledgers = transaction.prepared
        val reservedEnough = inputs.all { (resource, amount) ->
            ledgers.fold(0L) { total, ledger -> Math.addExact(total, ledger.reserved(owner)?.getOrDefault(resource, 0L) ?: 0L) } >= amount
        }
        if (!reservedEnough) return PreparedProductionTransfer(TransformResult.WAITING_RESOURCE)
        inputs.forEach { (resource, amount) ->
            var missing = amount
            ledgers.forEachIndexed { index, ledger ->
                val reserved = ledger.reserved(owner)
                val allocated = transaction.allocateRead(index, resource, minOf(missing, reserved?.getOrDefault(resource, 0L) ?: 0L))
                if (allocated > 0L) check(ledger.transform(owner, mapOf(resource to allocated), emptyMap()) == TransformResult.COMMITTED)
                missing -= allocated
            }
            if (missing != 0L) return PreparedProductionTransfer(TransformResult.WAITING_TRANSFER)
        }
        outputs.forEach { (resource, amount) ->
            var missing = amount
            var throttled = false
            // Slots are ledger indices; each one takes what its capacity and write allowance
            // permit, and a ledger without an owner reservation gets an empty one so transform has
            // one to act on. Example: 5 wanted, slot 0 has room for 3 but is allowed 2, slot 1 is
            // full, so 3 remain with throttling seen, giving WAITING_TRANSFER rather than
            // WAITING_OUTPUT_SPACE.
            StorageAllocation.insertion(units, resource).forEach { slot ->
                val ledger = ledgers[slot.toInt()]
                val requested = minOf(missing, ledger.remainingCapacity(resource.type))
                val allocated = transaction.allocateWrite(slot.toInt(), resource, requested)
                if (allocated < requested) throttled = true
                if (allocated > 0L) {
                    if (ledger.reserved(owner) == null) check(ledger.reserve(owner, emptyMap()))
                    check(ledger.transform(owner, emptyMap(), mapOf(resource to allocated)) == TransformResult.COMMITTED)
                    missing -= allocated
                }
            }
            if (missing != 0L) return PreparedProductionTransfer(if (throttled) TransformResult.WAITING_TRANSFER else TransformResult.WAITING_OUTPUT_SPACE)
        }
        // Only a transfer whose inputs and outputs were all placed carries the commit action.
        return PreparedProductionTransfer(TransformResult.COMMITTED) { transaction.commit() }
    }
}
