/*
 * Converts stored job checkpoints into in-memory step progress. checkpoints returns stored
 * per-step progress unchanged, or rebuilds it from the job view's step and operation counters when
 * none was stored. restore validates that list against the plan and builds StepProgress objects
 * that hold RunningOperation entries. It also rejects progress whose consumed inputs exceed the
 * plan's reservations plus the outputs of completed operations.
 */
package dev.caltalin.domain.job

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.crafting.ProductionStep
import java.math.BigInteger

internal object JobProgress {
    fun checkpoints(checkpoint: JobCheckpoint): List<StepCheckpoint> {
        if (checkpoint.progress.isNotEmpty() || checkpoint.plan.steps.isEmpty()) return checkpoint.progress
        // No stored step progress: derive it from the view's step and operation counters.
        val v = checkpoint.view
        return checkpoint.plan.steps.map { step ->
            val completed = when {
                // With completedSteps = 2, steps 0 and 1 count as fully done, step 2 takes
                // operationsInStep, and every later step starts at zero.
                step.id < v.completedSteps -> step.operations
                step.id == v.completedSteps -> v.operationsInStep
                else -> 0L
            }
            // Only the current step of a non-terminal job gets one running operation, and only
            // when a machine or elapsed ticks show work was under way; its ordinal equals that
            // step's completed count.
            val active = if (!v.state.terminal && step.id == v.completedSteps && (v.machine != null || v.processingTicks > 0)) {
                listOf(OperationCheckpoint(completed, v.processingTicks, v.machine))
            } else {
                emptyList()
            }
            StepCheckpoint(step.id, completed, active)
        }
    }

    fun restore(plan: CraftPlan, checkpoints: List<StepCheckpoint>): List<StepProgress> {
        // Checkpoint ids must be exactly 0 to n-1 in order, so each step appears once and the id
        // doubles as an index into plan.steps.
        require(checkpoints.map { it.id } == plan.steps.indices.toList()) { "Missing or repeated step progress" }
        val progress = checkpoints.map { checkpoint ->
            val step = plan.steps[checkpoint.id]
            require(checkpoint.completed in 0..step.operations)
            require(checkpoint.operations.size <= step.operations - checkpoint.completed)
            val nextOrdinal = checkpoint.completed + checkpoint.operations.size
            require(checkpoint.operations.map(OperationCheckpoint::ordinal).distinct().size == checkpoint.operations.size)
            val recipeTicks = step.recipe.durationTicks.toInt()
            // Running ordinals must be distinct and below completed plus running count, so
            // completed 3 with 2 running allows ordinals 0 to 4.
            require(checkpoint.operations.all { it.ordinal in 0L..<nextOrdinal && it.ticks in 0..recipeTicks && it.lane in 0..<64 })
            require(checkpoint.operations.all { it.ticket == null || it.machine != null }) {
                "Dispatched operation has no machine owner"
            }
            StepProgress(step).also { item ->
                item.completed = checkpoint.completed
                checkpoint.operations.forEach { operation ->
                    val running = RunningOperation(operation.ordinal)
                    running.ticks = operation.ticks
                    running.machine = operation.machine
                    running.lane = operation.lane
                    running.ticket = operation.ticket
                    item.operations += running
                }
            }
        }
        require(progress.sumOf { it.operations.size } <= 64) { "Too many active operations in a job" }
        // Reserved plus produced amounts must cover everything consumed by completed and started operations.
        val balance = plan.reservations.mapValues { it.value.toBigInteger() }.toMutableMap()
        progress.forEach { item ->
            val completed = item.completed.toBigInteger()
            val started = completed + item.operations.size.toBigInteger()
            item.definition.recipe.outputs.forEach { (resource, amount) ->
                balance[resource] = balance.getOrDefault(resource, BigInteger.ZERO) + completed * amount.toBigInteger()
            }
            item.definition.recipe.inputs.forEach { (resource, amount) ->
                balance[resource] = balance.getOrDefault(resource, BigInteger.ZERO) - started * amount.toBigInteger()
            }
        }
        require(balance.values.all { it.signum() >= 0 }) { "Production progress claims resources that were never reserved or produced" }
        return progress
    }
}
