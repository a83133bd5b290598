/*
 * Implements ProductionInventory over a changeable list of connected storage units and records,
 * for each owner, which units hold its reservation. Reservations, supplies and transfers are
 * handed to a ProductionStorage built over the currently connected units. After a reserve or a
 * committed transfer, the owner's unit list is rebuilt from the unit ledgers. A reservation counts
 * as accessible only while every unit recorded for it is still connected.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.resource.AcquisitionResult
import dev.caltalin.domain.resource.ProductionInventory
import dev.caltalin.domain.resource.TransformResult
import java.util.UUID

class ConnectedProductionInventory : ProductionInventory {
    /**
     * Maps each owner to the units whose ledger held its reservation, keeping owners in insertion
     * order.
     */
    private val reserved = linkedMapOf<UUID, List<StorageUnit>>()
    /**
     * acquire is handed to this function; the default answers READY to any request.
     */
    var acquisition: (Map<ResourceKey, Long>) -> AcquisitionResult = { AcquisitionResult.READY }
    var connected: List<StorageUnit> = emptyList()

    /** Restores only the reservation membership; ledger quantities are not touched. */
    fun restore(owner: UUID, units: List<StorageUnit>) { reserved[owner] = units.toList() }

    /**
     * True when every owner's recorded units are all still connected, and also true when there are
     * no reservations.
     */
    fun accessible(): Boolean = reserved.values.all { connected.containsAll(it) }
    /**
     * Sums the key's available quantity over connected units; addExact throws ArithmeticException
     * on Long overflow instead of wrapping.
     */
    fun available(key: ResourceKey): Long = connected.fold(0L) { sum, unit ->
        Math.addExact(sum, unit.ledger.snapshot().available.getOrDefault(key, 0))
    }
    fun prepareSupply(stack: ResourceStack): PreparedProductionTransfer =
        ProductionStorage(connected).prepareSupply(stack)
    override fun acquire(requested: Map<ResourceKey, Long>): AcquisitionResult = acquisition(requested)
    /**
     * An owner without a reservation gives false.
     */
    override fun accessible(owner: UUID): Boolean = reserved[owner]?.let(connected::containsAll) ?: false
    override fun reserve(owner: UUID, requested: Map<ResourceKey, Long>): Boolean {
        // An owner that already holds a reservation throws IllegalArgumentException, so release
        // must come first.
        require(owner !in reserved)
        if (!ProductionStorage(connected).reserve(owner, requested)) return false
        // Records only the units that now hold a reservation for the owner; for example, with
        // three units connected and stock taken from two, the owner maps to those two.
        reserved[owner] = connected.filter { it.ledger.reserved(owner) != null }
        return true
    }
    override fun reserved(owner: UUID): Map<ResourceKey, Long>? {
        val units = reserved[owner] ?: return null
        // Null means no reservation; an empty map means a reservation exists but one of its units
        // is disconnected.
        if (!connected.containsAll(units)) return emptyMap()
        return units.fold(mutableMapOf()) { sum, unit ->
            (unit.ledger.reserved(owner) ?: emptyMap()).forEach {
                    (key, amount) -> sum[key] = Math.addExact(sum.getOrDefault(key, 0), amount)
            }
            sum
        }
    }
    override fun release(owner: UUID) {
        val participants = reserved[owner] ?: return
        // Built over the recorded units rather than the connected ones, so a unit disconnected
        // since reserve still takes part in the release.
        ProductionStorage(participants).release(owner)
        reserved.remove(owner)
    }
    override fun transform(
        owner: UUID,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>
    ): TransformResult {
        // Either map being empty throws IllegalArgumentException.
        require(inputs.isNotEmpty() && outputs.isNotEmpty())
        return prepareTransfer(owner, inputs, outputs).commit()
    }
    fun prepareTransfer(
        owner: UUID,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>
    ): PreparedProductionTransfer {
        // A missing reservation or a disconnected unit yields WAITING_RESOURCE with a publish that
        // does nothing.
        val participants = reserved[owner]
            ?: return PreparedProductionTransfer(TransformResult.WAITING_RESOURCE)
        if (!connected.containsAll(participants)) {
            return PreparedProductionTransfer(TransformResult.WAITING_RESOURCE)
        }
        val prepared = ProductionStorage(connected).prepareTransfer(owner, inputs, outputs)
        return PreparedProductionTransfer(prepared.result) {
            prepared.commit()
            // Membership is recomputed because the committed transfer can change which ledgers
            // still hold the owner's reservation.
            reserved[owner] = connected.filter { it.ledger.reserved(owner) != null }
        }
    }
}
