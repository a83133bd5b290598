/*
 * Snapshot of one step: its id, completed count and operation checkpoints.
 */
package dev.caltalin.domain.job

data class StepCheckpoint(
    val id: Int,
    val completed: Long,
    val operations: List<OperationCheckpoint>,
)
