/*
 * Immutable snapshot of one running operation's progress and assignment.
 */
package dev.caltalin.domain.job

import java.util.UUID

data class OperationCheckpoint(
    val ordinal: Long,
    val ticks: Int,
    val machine: UUID?,
    val lane: Int = 0,
    val ticket: UUID? = null,
)
