/*
 * Advances an external operation and reports the job state. NONE always answers WAITING_MACHINE.
 */
package dev.caltalin.application.crafting

import dev.caltalin.domain.job.JobState

interface ExternalProduction {
    fun advance(operation: ExternalOperation): JobState

    companion object {
        val NONE = object : ExternalProduction { override fun advance(operation: ExternalOperation) = JobState.WAITING_MACHINE }
    }
}
