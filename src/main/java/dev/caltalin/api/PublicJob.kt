/*
 * Immutable snapshot of a job's state, step progress, creation time and produced amount.
 */
package dev.caltalin.api

import java.util.UUID

data class PublicJob @JvmOverloads constructor(
    val id: UUID,
    val state: String,
    val completedSteps: Int,
    val totalSteps: Int,
    val createdAtMillis: Long = 0L,
    val producedAmount: Long = 0L,
)
