/*
 * One step of a job run on an external machine, with callbacks reporting dispatch, progress,
 * completion, return and problems.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionRecipe
import java.util.UUID

interface ExternalOperation {
    val job: UUID
    val step: Int
    val ordinal: Long
    val machine: UUID
    /**
     * Defaults to lane 0 unless an implementation overrides it.
     */
    val lane: Int get() = 0
    val recipe: ProductionRecipe
    val ticket: UUID?
    val cancelling: Boolean
    fun dispatched(ticket: UUID)
    fun progress(ticks: Int)
    fun completed()
    fun returned()
    fun problem(message: String?)
}
