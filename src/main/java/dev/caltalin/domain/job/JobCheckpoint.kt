/*
 * Snapshot of a job's plan, view, step checkpoints and reservation flag, read by Job.restore.
 */
package dev.caltalin.domain.job

import dev.caltalin.domain.crafting.CraftPlan

data class JobCheckpoint(
    val plan: CraftPlan,
    val view: JobView,
    val progress: List<StepCheckpoint> = emptyList(),
    val reservationPending: Boolean = false,
)
