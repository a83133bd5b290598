/*
 * Flat snapshot of one job's state and counters, from which step checkpoints are derived when no
 * stored progress exists.
 */
package dev.caltalin.domain.job

import java.util.UUID

data class JobView(
    val id: UUID,
    val state: JobState,
    val completedSteps: Int,
    val totalSteps: Int,
    val operationsInStep: Long,
    val processingTicks: Int,
    val machine: UUID?,
    val failure: String?,
    val createdAtMillis: Long = 0,
    val producedAmount: Long = 0,
    val priority: Int = 1,
)
