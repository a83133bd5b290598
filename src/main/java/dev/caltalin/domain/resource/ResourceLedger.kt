/*
 * Tracks stored resource quantities against per-type capacities, plus per-owner reservations that
 * hold part of that stock aside. Free stock is computed on demand as stored minus all
 * reservations, and extract, reserve and snapshot check against that figure rather than raw
 * storage. Most mutations build the next state on a copy, validate it against capacity, and only
 * then swap it in and advance the revision, so a rejected call leaves the ledger unchanged.
 * Restore rebuilds a ledger through the same validating paths, and adopt or repartitionUnreserved
 * pull state from a separately prepared ledger.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.api.resource.immutableQuantities
import java.util.UUID

class ResourceLedger(capacities: Map<ResourceTypeId, Long>) : ProductionInventory {
    private var capacities: Map<ResourceTypeId, Long> = capacities.toMap()
    private var stored: Map<ResourceKey, Long> = emptyMap()
    private val reservations = mutableMapOf<UUID, Map<ResourceKey, Long>>()
    /**
     * Advances by one on each accepted change to capacities, storage or reservations; restore and
     * adopt set it directly instead.
     */
    var revision: Long = 0
        private set

    init {
        require(this.capacities.values.all { it >= 0 })
    }

    fun snapshot(): StorageSnapshot = StorageSnapshot(revision, stored, immutableQuantities(available()))
    fun checkpoint(): LedgerCheckpoint =
        LedgerCheckpoint(capacities, stored, reservations, revision)
    override fun reserved(owner: UUID): Map<ResourceKey, Long>? = reservations[owner]
    fun copy(): ResourceLedger = restore(checkpoint())
    /**
     * Takes over the storage and reservations of a prepared ledger that has the same capacities
     * and a strictly higher revision, so a stale copy is refused.
     */
    fun adopt(prepared: ResourceLedger) {
        require(prepared !== this)
        require(capacities == prepared.capacities)
        require(prepared.revision > revision) { "A committed ledger revision must advance" }
        stored = prepared.stored
        reservations.clear()
        reservations.putAll(prepared.reservations)
        revision = prepared.revision
    }
    /**
     * Allowed only while neither ledger holds reservations; the revision becomes this ledger's
     * plus one, whatever the prepared ledger's own revision is.
     */
    fun repartitionUnreserved(prepared: ResourceLedger) {
        require(prepared !== this && reservations.isEmpty() && prepared.reservations.isEmpty())
        val nextRevision = Math.incrementExact(revision)
        capacities = prepared.capacities
        stored = prepared.stored
        revision = nextRevision
    }

    fun capacity(type: ResourceTypeId): Long = capacities.getOrDefault(type, 0)
    /**
     * Sums stored amounts per type and checks each total against the new limit, where an absent
     * type counts as zero; 7 + 4 stored of one type fails a new limit of 10.
     */
    fun canResize(next: Map<ResourceTypeId, Long>): Boolean {
        require(next.values.all { it >= 0 })
        return stored.entries.groupBy { it.key.type }.all { (type, entries) ->
            entries.fold(0L) { total, entry -> Math.addExact(total, entry.value) } <=
                next.getOrDefault(type, 0)
        }
    }
    fun resize(next: Map<ResourceTypeId, Long>): Boolean {
        if (!canResize(next)) return false
        if (capacities != next) {
            val nextRevision = Math.incrementExact(revision)
            capacities = next.toMap()
            revision = nextRevision
        }
        return true
    }

    /**
     * Reserved amounts still count as stored here, so they reduce the remaining space.
     */
    fun remainingCapacity(type: ResourceTypeId): Long =
        capacity(type) - stored.filterKeys { it.type == type }.values.fold(0L, Math::addExact)
    fun insert(stack: ResourceStack): Boolean {
        val next = stored.toMutableMap().apply { addExact(this, stack.key, stack.amount) }
        if (!fits(next)) return false
        publish(next)
        return true
    }
    fun extract(stack: ResourceStack): Boolean {
        // Checked against free stock, so amounts held by reservations cannot be extracted.
        if (available().getOrDefault(stack.key, 0) < stack.amount) return false
        publish(stored.toMutableMap().apply { addExact(this, stack.key, -stack.amount) })
        return true
    }
    override fun reserve(owner: UUID, requested: Map<ResourceKey, Long>): Boolean {
        require(!reservations.containsKey(owner)) { "Reservation already exists: $owner" }
        val copy = immutableQuantities(requested)
        val available = available()
        // All or nothing: one short key rejects the whole request and records no reservation.
        if (copy.any { available.getOrDefault(it.key, 0) < it.value }) return false
        val nextRevision = Math.incrementExact(revision)
        reservations[owner] = copy
        revision = nextRevision
        return true
    }
    override fun release(owner: UUID) {
        if (!reservations.containsKey(owner)) return
        val nextRevision = Math.incrementExact(revision)
        reservations.remove(owner)
        revision = nextRevision
    }
    override fun transform(
        owner: UUID,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): TransformResult {
        val checkedInputs = immutableQuantities(inputs)
        val checkedOutputs = immutableQuantities(outputs)
        require(checkedInputs.isNotEmpty() || checkedOutputs.isNotEmpty())
        val reserved = reservations[owner] ?: return TransformResult.WAITING_RESOURCE
        if (checkedInputs.any { reserved.getOrDefault(it.key, 0) < it.value }) {
            return TransformResult.WAITING_RESOURCE
        }
        val nextStored = stored.toMutableMap()
        val nextReserved = reserved.toMutableMap()
        // Inputs leave both storage and the reservation while outputs join both, so products stay
        // held for the owner; reserved ore 4 with inputs ore 2 and outputs ingot 1 leaves ore 2
        // and ingot 1 held.
        checkedInputs.forEach {
            addExact(nextStored, it.key, -it.value)
            addExact(nextReserved, it.key, -it.value)
        }
        checkedOutputs.forEach {
            addExact(nextStored, it.key, it.value)
            addExact(nextReserved, it.key, it.value)
        }
        // Nothing has been written yet, so a full store leaves the ledger untouched.
        if (!fits(nextStored)) return TransformResult.WAITING_OUTPUT_SPACE
        val frozenStored = immutableQuantities(nextStored)
        val frozenReserved = immutableQuantities(nextReserved)
        val nextRevision = Math.incrementExact(revision)
        stored = frozenStored
        reservations[owner] = frozenReserved
        revision = nextRevision
        return TransformResult.COMMITTED
    }
    // Stored quantities minus everything held by reservations.
    private fun available(): Map<ResourceKey, Long> {
        val result = stored.toMutableMap()
        reservations.values.forEach { reservation ->
            reservation.forEach { addExact(result, it.key, -it.value) }
        }
        return result
    }
    private fun fits(values: Map<ResourceKey, Long>): Boolean {
        val used = mutableMapOf<ResourceTypeId, Long>()
        values.forEach { (key, amount) ->
            val capacity = capacities[key.type] ?: return false
            val current = used.getOrDefault(key.type, 0)
            // Comparing against the space left avoids overflowing current + amount; with capacity
            // 10, two keys of one type at 6 and 5 fail at the second, since 5 > 4.
            if (amount > capacity - current) return false
            used[key.type] = current + amount
        }
        return true
    }
    private fun publish(next: Map<ResourceKey, Long>) {
        val frozen = immutableQuantities(next)
        val nextRevision = Math.incrementExact(revision)
        stored = frozen
        revision = nextRevision
    }

    companion object {
        fun restore(checkpoint: LedgerCheckpoint): ResourceLedger {
            require(checkpoint.revision >= 0)
            val ledger = ResourceLedger(checkpoint.capacities)
            require(ledger.fits(checkpoint.stored)) { "Stored resources exceed capacity" }
            ledger.stored = checkpoint.stored
            // Storage is installed first because reserve checks each replayed reservation against
            // the stock already present; the revision bumps these replays cause are then
            // overwritten.
            checkpoint.reservations.forEach { (owner, reserved) ->
                require(ledger.reserve(owner, reserved)) { "Reservations exceed stored resources" }
            }
            ledger.revision = checkpoint.revision
            return ledger
        }
    }
}
