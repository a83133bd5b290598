/*
 * Tracks one operation's mutable progress, machine assignment and state, and copies them into
 * immutable checkpoints.
 */
package dev.caltalin.domain.job

import java.util.UUID

class RunningOperation(val ordinal: Long) {
    var ticks: Int = 0
    var machine: UUID? = null
    var lane: Int = 0
    var ticket: UUID? = null
    var state: JobState = JobState.QUEUED

    fun checkpoint(): OperationCheckpoint = OperationCheckpoint(ordinal, ticks, machine, lane, ticket)

    /**
     * Sets the state; without a ticket, the machine and lane assignment are cleared.
     */
    fun waitFor(state: JobState) {
        this.state = state
        if (ticket == null) {
            machine = null
            lane = 0
        }
    }
}
