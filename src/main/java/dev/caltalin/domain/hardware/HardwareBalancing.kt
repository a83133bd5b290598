/*
 * Builds a copy of a hardware definition with its power, compute, memory, supply and bandwidth
 * figures scaled by the percentages in a balance. Kind, generations, operation counts, capacities
 * and slots are kept as they are.
 */
package dev.caltalin.domain.hardware

import dev.caltalin.api.hardware.DriveIo
import dev.caltalin.api.hardware.HardwareBalance
import dev.caltalin.api.hardware.HardwareDefinition
import dev.caltalin.api.hardware.HardwareProfile

internal object HardwareBalancing {
    fun apply(definition: HardwareDefinition, balance: HardwareBalance): HardwareDefinition {
        // Zero stays zero, and anything else is scaled with rounding down but kept at least 1: 150
        // at 50% gives 75, and 1 at 10% gives 1. Overflow throws ArithmeticException.
        fun scale(value: Long, percent: Int): Long =
            if (value == 0L) 0 else (Math.multiplyExact(value, percent.toLong()) / 100).coerceAtLeast(1)

        // A balance equal to the default one returns the same definition.
        if (balance == HardwareBalance()) return definition
        val profile = definition.profile
        return HardwareDefinition(
            definition.kind,
            HardwareProfile(
                profile.generation,
                profile.maximumGeneration,
                profile.io?.let {
                    DriveIo(
                        scale(it.read, balance.bandwidthPercent),
                        scale(it.write, balance.bandwidthPercent),
                        it.operations,
                    )
                },
                profile.networkBandwidth?.let { scale(it, balance.bandwidthPercent) },
            ),
            scale(definition.idlePower, balance.operatingEnergyPercent),
            scale(definition.computePower, balance.computePercent),
            scale(definition.operationCost, balance.operatingEnergyPercent),
            scale(definition.memory, balance.memoryPercent),
            scale(definition.supplyPower, balance.supplyPercent),
            definition.capacities,
            definition.slots,
        )
    }
}
