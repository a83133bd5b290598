/*
 * Forwards advance calls to a swappable delegate that can be replaced at runtime.
 */
package dev.caltalin.application.crafting

import dev.caltalin.domain.job.JobState

class ExternalProductionBinding : ExternalProduction {
    /**
     * Stays NONE until something assigns it.
     */
    var delegate: ExternalProduction = ExternalProduction.NONE
    override fun advance(operation: ExternalOperation): JobState = delegate.advance(operation)
}
