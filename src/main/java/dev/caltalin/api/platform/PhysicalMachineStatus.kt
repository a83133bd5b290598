/*
 * Reports a machine's tick count, whether it can process, and an optional waiting reason.
 */
package dev.caltalin.api.platform

data class PhysicalMachineStatus(
    val ticks: Int,
    val canProcess: Boolean,
    val waitingReason: String? = null,
)
