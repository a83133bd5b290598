/*
 * Five tunable hardware percentages, each defaulting to 100 and checked when an instance is built.
 */
package dev.caltalin.api.hardware

/**
 * Server hardware balance percentages. Each value must lie in 1..10000.
 */
data class HardwareBalance(
    val computePercent: Int = 100,
    val memoryPercent: Int = 100,
    val bandwidthPercent: Int = 100,
    val operatingEnergyPercent: Int = 100,
    val supplyPercent: Int = 100,
) {
    init {
        val values = listOf(
            computePercent,
            memoryPercent,
            bandwidthPercent,
            operatingEnergyPercent,
            supplyPercent,
        )
        // Construction throws IllegalArgumentException ("Failed requirement.") if any percent is
        // zero, negative or above 10_000, without naming the field; for example, memoryPercent = 0
        // is rejected.
        require(values.all { it in 1..10_000 })
    }
}
