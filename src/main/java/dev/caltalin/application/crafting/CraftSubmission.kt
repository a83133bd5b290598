/*
 * Outcomes of submitting a craft: an accepted job view, a rejected planning problem, an
 * unavailable network, or a reservation conflict.
 */
package dev.caltalin.application.crafting

import dev.caltalin.domain.crafting.PlanningProblem
import dev.caltalin.domain.job.JobView

sealed interface CraftSubmission {
    data class Accepted(val job: JobView) : CraftSubmission
    data class Rejected(val problem: PlanningProblem) : CraftSubmission
    data object NetworkUnavailable : CraftSubmission
    data object ReservationConflict : CraftSubmission
}
