package dev.caltalin.api

import dev.caltalin.api.hardware.HardwareBalance

/** Immutable balancing values of the runtime. */
public data class NexusConfiguration(
    val hardware: HardwareBalance,
    val plannerCandidates: Int,
    val plannerSteps: Int,
    val optimizationPlans: Int,
    val vanillaCookingEnergyPerTick: Long,
    val persistentRecipeCache: Boolean,
)
