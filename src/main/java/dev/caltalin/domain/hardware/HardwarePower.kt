package dev.caltalin.domain.hardware

/** One deterministic tick of power consumption for an installed [ServerSpecification]. */
data class HardwarePower(val powered: Boolean, val consumed: Long)
