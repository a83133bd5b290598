/*
 * Builds a snapshot of network load from the world's production binding. It reads server records,
 * the job views of each production record's scheduler, and internal storage, then counts active
 * jobs per state. Each diagnostic pairs a used amount with a limit and, where given, the number of
 * jobs waiting on that resource.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.JobView
import dev.caltalin.domain.monitoring.DiagnosticKind
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.persistence.ServerRecord

/** Diagnostics sampled from the bound world production services. */
object NetworkDiagnostics {

    /**
     * Returns an empty list for a null binding; otherwise eight entries in a fixed order, from CPU
     * to MATERIALS.
     */
    fun sample(bound: WorldProductionBinding?): List<NetworkDiagnostic> {
        bound ?: return emptyList()
        val servers = bound.servers()
        val adapters = bound.productionRecords().map { it.scheduler }
        // Terminal jobs are dropped so the waiting counts reflect only active work.
        val views = adapters.flatMap { it.views() }.filterNot { it.state.terminal }
        // States with no jobs are absent from this map, so waiting treats them as zero.
        val states = views.groupingBy(JobView::state).eachCount()
        val storage = bound.resources().internal
        // Number of active jobs currently in any of the given states.
        fun waiting(vararg kinds: JobState) = kinds.sumOf { state -> states[state] ?: 0 }
        // The CPU limit divides compute power by operation cost, floored at 1 to avoid division by
        // zero (power 100 with cost 0 gives 100). Item totals use addExact, so overflow throws
        // instead of wrapping. DRIVE and NIC both report WAITING_TRANSFER jobs.
        return listOf(
            NetworkDiagnostic(DiagnosticKind.CPU, servers.sumOf(ServerRecord::dispatchedLastTick), servers.sumOf { it.specification().availableComputePower / maxOf(it.specification().operationCost, 1L) }, waiting(JobState.WAITING_COMPUTE)),
            NetworkDiagnostic(DiagnosticKind.RAM, servers.sumOf(ServerRecord::memoryUsed), servers.sumOf { it.specification().memory }),
            NetworkDiagnostic(DiagnosticKind.CAPACITY, storage.stored().filterKeys { it.type == ResourceTypeId.ITEM }.values.fold(0L) { total, amount -> Math.addExact(total, amount.toLong()) }, storage.capacity(ResourceTypeId.ITEM), waiting(JobState.WAITING_OUTPUT_SPACE)),
            NetworkDiagnostic(DiagnosticKind.DRIVE, servers.sumOf { it.driveTraffic().first.toLong() }, servers.sumOf { it.driveTraffic().second.toLong() }, waiting(JobState.WAITING_TRANSFER)),
            NetworkDiagnostic(DiagnosticKind.NIC, servers.sumOf { it.networkTraffic().first.toLong() }, servers.sumOf { it.networkTraffic().second.toLong() }, waiting(JobState.WAITING_TRANSFER)),
            NetworkDiagnostic(DiagnosticKind.ENERGY, servers.sumOf(ServerRecord::consumedPower), servers.sumOf { it.specification().supplyPower }, waiting(JobState.WAITING_ENERGY,JobState.WAITING_NETWORK)),
            NetworkDiagnostic(DiagnosticKind.MACHINES, bound.productionRecords().sumOf { it.scheduler.assignedPlaces().size }.toLong(), bound.machines.sumOf(ProductionMachine::parallelism).toLong(), waiting(JobState.WAITING_MACHINE)),
            NetworkDiagnostic(DiagnosticKind.MATERIALS, waiting(JobState.WAITING_RESOURCE).toLong(), 0, waiting(JobState.WAITING_RESOURCE)),
        )
    }
}
