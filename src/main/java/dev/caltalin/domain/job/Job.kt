/*
 * Tracks a crafting job's execution over the steps of its plan and turns it into summaries and
 * checkpoints. Per-step progress objects are built from the plan and replaced only during restore.
 * view derives the current step, the active operation and the produced amount from them, and
 * checkpoint pairs that view with per-step checkpoints. workProgress weighs progress by recipe
 * ticks against a total fixed at construction. restore checks a checkpoint against its plan,
 * rebuilds the job, then recomputes the view and rejects any mismatch.
 */
package dev.caltalin.domain.job

import dev.caltalin.domain.crafting.CraftPlan
import java.math.BigInteger
import java.util.UUID

class Job(
    val id: UUID,
    val plan: CraftPlan,
    val createdAtMillis: Long = 0,
) {
    /**
     * Total ticks for the whole plan are each step's operation count times its recipe duration, so
     * 4×20 plus 2×50 gives 180. BigInteger keeps the product from overflowing.
     */
    private val totalWork: BigInteger = plan.steps.fold(BigInteger.ZERO) { sum, step ->
        sum + BigInteger.valueOf(step.operations) * BigInteger.valueOf(step.recipe.durationTicks.toLong())
    }
    var priority = 1
    var reservationPending = false
    var state: JobState = JobState.QUEUED
    var failure: String? = null

    var progress: List<StepProgress> = plan.steps.map(::StepProgress)
        private set

    fun view(): JobView {
        val current = progress.firstOrNull { !it.complete }
        val currentOperation = current?.operations?.firstOrNull()
        // Net gain of the requested item per step (outputs minus inputs) is multiplied by
        // completed operations. Outputs 4 and inputs 1 with 5 done gives 15, which is then clamped
        // to the requested amount. The exact operations throw ArithmeticException on overflow.
        val produced = progress.fold(0L) { total, step ->
            val delta = Math.subtractExact(
                step.definition.recipe.outputs.getOrDefault(plan.request.key, 0L),
                step.definition.recipe.inputs.getOrDefault(plan.request.key, 0L),
            )
            Math.addExact(total, Math.multiplyExact(delta, step.completed))
        }.coerceIn(0, plan.request.amount)
        return JobView(
            id = id,
            state = state,
            completedSteps = progress.count { it.complete },
            totalSteps = progress.size,
            operationsInStep = current?.completed ?: 0,
            processingTicks = currentOperation?.ticks ?: 0,
            machine = currentOperation?.machine,
            failure = failure,
            createdAtMillis = createdAtMillis,
            producedAmount = produced,
            priority = priority,
        )
    }

    fun checkpoint(): JobCheckpoint = JobCheckpoint(plan, view(), progress.map(StepProgress::checkpoint), reservationPending)
    fun workProgress(): Int {
        // A plan with no work can't show partial progress, so it reports full only once the job is
        // completed.
        if (totalWork.signum() == 0) return if (state == JobState.COMPLETED) 1000 else 0
        val done = progress.fold(BigInteger.ZERO) { total, step ->
            val completedWork = BigInteger.valueOf(step.completed) * BigInteger.valueOf(step.definition.recipe.durationTicks.toLong())
            val partialWork = step.operations.fold(BigInteger.ZERO) { sum, operation -> sum + BigInteger.valueOf(operation.ticks.toLong()) }
            total + completedWork + partialWork
        }
        // The result is per mille, so 90 of 180 ticks gives 500.
        return (done * BigInteger.valueOf(1000) / totalWork).intValueExact().coerceIn(0, 1000)
    }

    companion object {
        fun restore(checkpoint: JobCheckpoint): Job {
            val view = checkpoint.view
            require(view.priority in 0..3)
            require(view.totalSteps == checkpoint.plan.steps.size && view.completedSteps in 0..view.totalSteps)
            require(view.operationsInStep >= 0 && view.processingTicks >= 0 && view.createdAtMillis >= 0)
            // A terminal job must not report an active operation.
            require(!view.state.terminal || (view.processingTicks == 0 && view.machine == null))
            val progress = JobProgress.restore(checkpoint.plan, JobProgress.checkpoints(checkpoint))
            // A pending reservation is only valid in queued or waiting states, before any
            // production starts.
            if (checkpoint.reservationPending) {
                require(!view.state.terminal && view.state in setOf(
                    JobState.QUEUED, JobState.WAITING_NETWORK, JobState.WAITING_RESOURCE, JobState.WAITING_TRANSFER, JobState.WAITING_OUTPUT_SPACE,
                ))
                require(view.producedAmount == 0L && progress.all { it.completed == 0L && it.operations.isEmpty() }) {
                    "Pending reservation cannot own production progress"
                }
            }
            require(!view.state.terminal || progress.all { it.operations.isEmpty() })
            if (view.state == JobState.COMPLETED) require(progress.all(StepProgress::complete))
            else if (!view.state.terminal && progress.isNotEmpty()) require(progress.any { !it.complete })
            val job = Job(view.id, checkpoint.plan, view.createdAtMillis)
            job.priority = view.priority
            job.reservationPending = checkpoint.reservationPending
            job.state = view.state
            job.failure = view.failure
            job.progress = progress
            // Recomputing the view from the rebuilt progress rejects checkpoints whose summary
            // disagrees with their step data.
            val actual = job.view()
            require(
                actual.completedSteps == view.completedSteps &&
                    actual.operationsInStep == view.operationsInStep &&
                    actual.processingTicks == view.processingTicks &&
                    actual.machine == view.machine
            ) {
                "Inconsistent job summary and operation progress"
            }
            // Produced amount is only compared when step checkpoints are present.
            if (checkpoint.progress.isNotEmpty()) {
                require(actual.producedAmount == view.producedAmount) { "Incorrect produced target count" }
            }
            return job
        }
    }
}
