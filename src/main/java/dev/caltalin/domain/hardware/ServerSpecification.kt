package dev.caltalin.domain.hardware

import dev.caltalin.api.resource.ResourceTypeId

/** What an assembled server offers: power figures, memory, drive capacities and transfer rates (null when a part lacks one). */
data class ServerSpecification(
    val complete: Boolean,
    val idlePower: Long,
    val computePower: Long,
    val operationCost: Long,
    val memory: Long,
    val supplyPower: Long,
    val capacities: Map<ResourceTypeId, Long>,
    val readBandwidth: Long?,
    val writeBandwidth: Long?,
    val ioOperations: Long?,
    val networkBandwidth: Long?,
) {
    /** Compute power that the power supply can still feed once the idle draw is covered. */
    val availableComputePower: Long
        get() = if (!complete) 0L else minOf(computePower, (supplyPower - idlePower).coerceAtLeast(0L))
}
