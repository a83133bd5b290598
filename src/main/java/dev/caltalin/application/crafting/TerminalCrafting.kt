/*
 * Plans a requested resource against a fresh storage snapshot and the discovered recipe catalog,
 * then hands an accepted plan to the scheduler; advance, cancel and job queries go straight
 * through to the scheduler.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.machine.ProductionDiscovery
import dev.caltalin.application.storage.TerminalStorage
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.job.JobView
import java.util.UUID

class TerminalCrafting(
    private val storage: TerminalStorage,
    private val discovery: ProductionDiscovery,
    private val planner: ProductionPlanner,
    private val scheduler: ProductionScheduler
) {
    fun preview(request: ResourceStack): PlanningResult? {
        val view = storage.view() ?: return null
        return planner.plan(request, view.available, discovery.catalog())
    }

    /**
     * A null preview means there was no storage view, and a null result from the scheduler is
     * reported as a reservation conflict.
     */
    fun submit(request: ResourceStack): CraftSubmission = when (val planned = preview(request)) {
        null -> CraftSubmission.NetworkUnavailable
        is PlanningResult.Rejected -> CraftSubmission.Rejected(planned.problem)
        is PlanningResult.Planned -> scheduler.submit(planned.plan)?.let(CraftSubmission::Accepted)
            ?: CraftSubmission.ReservationConflict
    }

    fun advance(): Set<Pair<UUID, Int>> = scheduler.advance(storage.available(), discovery.machines())
    fun cancel(id: UUID): JobView? = scheduler.cancel(id)
    fun job(id: UUID): JobView? = scheduler.job(id)
}
