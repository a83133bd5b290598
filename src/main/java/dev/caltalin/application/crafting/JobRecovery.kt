/*
 * Rebuilds the reservation a checkpointed job should currently hold: the plan's reservations, plus
 * each step's net output times its completed runs, minus the inputs of operations holding a
 * ticket.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact
import dev.caltalin.api.resource.immutableQuantities
import dev.caltalin.domain.job.JobCheckpoint
import dev.caltalin.domain.job.JobProgress

object JobRecovery {
    fun expectedReservation(checkpoint: JobCheckpoint): Map<ResourceKey, Long> {
        val active = checkpoint.view
        // Terminal jobs and checkpoints with a pending reservation expect nothing held, so the
        // result is an empty map.
        if (active.state.terminal || checkpoint.reservationPending) return emptyMap()
        val expected = checkpoint.plan.reservations.toMutableMap()
        val progress = JobProgress.checkpoints(checkpoint).associateBy { it.id }
        for (step in checkpoint.plan.steps) {
            // Every plan step needs a progress entry, or getValue throws NoSuchElementException.
            val status = progress.getValue(step.id)
            val completed = status.completed
            for (resource in step.recipe.inputs.keys + step.recipe.outputs.keys) {
                // Net change per completed run: inputs A=2 and outputs B=1 with 3 completed adds
                // -6 to A and +3 to B; overflow throws ArithmeticException.
                val net = Math.subtractExact(
                    step.recipe.outputs[resource] ?: 0L,
                    step.recipe.inputs[resource] ?: 0L,
                )
                expected.addExact(resource, Math.multiplyExact(net, completed))
            }
            // Operations holding a ticket have already consumed their inputs.
            val running = status.operations.count { it.ticket != null }.toLong()
            for ((resource, quantity) in step.recipe.inputs) {
                expected.addExact(resource, -Math.multiplyExact(quantity, running))
            }
        }
        return immutableQuantities(expected)
    }
}
