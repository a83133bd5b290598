/*
 * Tracks one production step's progress and builds its checkpoint from operation snapshots.
 */
package dev.caltalin.domain.job

import dev.caltalin.domain.crafting.ProductionStep

class StepProgress(val definition: ProductionStep) {
    var completed: Long = 0
    val operations: MutableList<RunningOperation> = mutableListOf()
    /**
     * True only when completed exactly equals the definition's operations count.
     */
    val complete: Boolean get() = completed == definition.operations

    fun checkpoint(): StepCheckpoint =
        StepCheckpoint(definition.id, completed, operations.map(RunningOperation::checkpoint))
}
