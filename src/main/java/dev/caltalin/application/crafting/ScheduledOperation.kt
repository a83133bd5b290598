/*
 * Adapts one running operation of a job step to the ExternalOperation view that a physical machine
 * driver uses. Its properties read the job, the step progress and the operation on every access,
 * so they show later changes. Its callbacks write into those same objects: a ticket on dispatch,
 * clamped ticks on progress, completion through the scheduler, removal from the step's operations
 * on return, and the job's failure message on a problem.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.domain.job.Job
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.RunningOperation
import dev.caltalin.domain.job.StepProgress
import java.util.UUID

/** One scheduled operation handed to a physical machine; its callbacks write back into the job. */
internal class ScheduledOperation(
    private val owner: Job,
    private val progress: StepProgress,
    private val operation: RunningOperation,
    private val scheduler: ProductionScheduler,
) : ExternalOperation {
    override val job: UUID get() = owner.id
    override val step: Int get() = progress.definition.id
    override val ordinal: Long get() = operation.ordinal
    override val machine: UUID get() = operation.machine!!
    override val lane: Int get() = operation.lane
    override val recipe: ProductionRecipe get() = progress.definition.recipe
    override val ticket: UUID? get() = operation.ticket
    override val cancelling: Boolean get() = owner.state == JobState.CANCELLING

    override fun dispatched(ticket: UUID) {
        operation.ticket = ticket
    }

    override fun progress(ticks: Int) {
        // The value is clamped to the recipe's duration: with durationTicks 20, a report of 25
        // stores 20 and a report of -3 stores 0.
        operation.ticks = ticks.coerceIn(0, recipe.durationTicks)
    }

    override fun completed() {
        scheduler.complete(owner, progress, operation)
    }

    override fun returned() {
        operation.ticket = null
        progress.operations.remove(operation)
    }

    override fun problem(message: String?) {
        owner.failure = message
    }
}
