/*
 * Identifies one supplying operation; step and ordinal must be non-negative.
 */
package dev.caltalin.domain.job

import java.util.UUID

data class SupplyOperation(
    val parent: UUID,
    val step: Int,
    val ordinal: Long,
    val machine: UUID,
) {
    init { require(step >= 0 && ordinal >= 0) }
}
