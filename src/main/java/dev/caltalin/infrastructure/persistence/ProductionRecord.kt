/*
 * Holds one network's production state: transfer buffer, inventory, energy, external binding,
 * supply dependencies and requests, and the scheduler built over them. Buffer changes and
 * relocation go through changed(), which bumps the revision and passes this record to the dirty
 * callback.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.application.crafting.ExternalProductionBinding
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.application.energy.NetworkEnergy
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.domain.job.SupplyDependencies
import dev.caltalin.infrastructure.crafting.PhysicalSupplyRequests
import java.util.UUID

class ProductionRecord(
    val network: UUID,
    controller: CoreLocation,
    private val dirty: (ProductionRecord) -> Unit
) {
    var controller = controller
        private set
    val transferBuffer: NetworkTransferBuffer = NetworkTransferBuffer { changed() }
    val inventory = ConnectedProductionInventory()
    val energy = NetworkEnergy()
    val external = ExternalProductionBinding()
    val supplies = SupplyDependencies()
    val supplyRequests = PhysicalSupplyRequests()
    var nextSupplyAttempt: Long = 0L
    var supplyOptionCursor: Int = 0
    /**
     * The scheduler keeps a job while any supply entry names it as the operation's parent or as
     * the child.
     */
    val scheduler = ProductionScheduler(
        inventory, energy = energy, external = external,
        retainJob = { id -> supplies.entries().any { it.operation.parent == id || it.child == id } }
    )
    var revision = 0L
        private set

    fun relocate(location: CoreLocation) {
        // Moving is allowed only with no active jobs and an empty transfer buffer; otherwise it
        // throws IllegalStateException.
        check(!scheduler.hasActiveJobs() && transferBuffer.ledger.snapshot().stored.isEmpty())
        controller = location
        changed()
    }

    fun changed() {
        // Throws ArithmeticException on overflow before the dirty callback runs.
        revision = Math.incrementExact(revision)
        dirty(this)
    }
}
