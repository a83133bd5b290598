package dev.caltalin.infrastructure.network

import dev.caltalin.api.hardware.HardwareKind

/**
 * View of one socketed hardware component; [removalProblem] is empty when it can be removed.
 */
data class HardwareBayReadout(
    val index: Int,
    val kind: HardwareKind,
    val number: Int,
    val compatibleSlots: Long = 0L,
    val removalProblem: String = "",
)
