/*
 * Declares the server configuration spec, with each value defined on one shared builder with a
 * default and an allowed range. The spec is built only after every value is defined.
 * hardwareBalance falls back to default HardwareBalance values until the spec is loaded. snapshot
 * copies a subset of the current values into a NexusConfiguration.
 */
package dev.caltalin.infrastructure.config

import dev.caltalin.api.NexusConfiguration
import dev.caltalin.api.hardware.HardwareBalance

import net.neoforged.neoforge.common.ModConfigSpec

internal object NexusServerConfig {
    /**
     * Kotlin initializes object properties in declaration order, so every define below runs on
     * this builder before build is called for spec.
     */
    private val builder = ModConfigSpec.Builder()

    /**
     * Capacities are Long values up to one trillion with a minimum of 1, so a capacity of zero
     * cannot be configured.
     */
    val coreCapacity: ModConfigSpec.LongValue = builder.defineInRange("storageCoreCapacity", 65_536L, 1L, 1_000_000_000_000L)
    val fluidCapacity: ModConfigSpec.LongValue = builder.defineInRange("storageCoreFluidCapacity", 256_000L, 1L, 1_000_000_000_000L)
    val energyCapacity: ModConfigSpec.LongValue = builder.defineInRange("energyCoreCapacity", 1_000_000L, 1L, 1_000_000_000_000L)
    val energyTransfer: ModConfigSpec.IntValue = builder.defineInRange("energyTransferPerCall", 100_000, 1, Int.MAX_VALUE)
    val physicalTransfers: ModConfigSpec.IntValue = builder.defineInRange("physicalTransfersPerTick", 2, 1, 64)
    /**
     * This is the only numeric value whose range starts at 0, so cooking energy can be turned off
     * entirely.
     */
    val vanillaCookingEnergy: ModConfigSpec.LongValue = builder.defineInRange("vanillaCookingEnergyPerTick", 8L, 0L, 1_000_000L)
    /**
     * worldRestart values take effect only after the world restarts; for depth, steps, operations
     * and inputs the default equals the maximum, so these limits can only be lowered.
     */
    val plannerDepth: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("plannerMaxDepth", 64, 1, 64)
    val plannerCandidates: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("plannerMaxCandidates", 4_096, 1, 65_536)
    val plannerSteps: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("plannerMaxSteps", 1_024, 1, 1_024)
    val plannerOperations: ModConfigSpec.LongValue = builder.worldRestart().defineInRange("plannerMaxOperations", 10_000L, 1L, 10_000L)
    val plannerInputs: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("plannerMaxInputsPerRecipe", 64, 1, 64)
    val plannerDiagnostics: ModConfigSpec.BooleanValue = builder.define("plannerDiagnostics", false)
    val optimizationPlans: ModConfigSpec.IntValue = builder.defineInRange("plannerOptimizationPlans", 64, 1, 512)
    val persistentRecipeCache: ModConfigSpec.BooleanValue = builder.define("persistentRecipeCache", true)
    /**
     * The hardware percentages default to 100 and range from 1 to 10000, so each factor can run
     * from 1% up to 100 times the base.
     */
    val hardwareCompute: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("hardwareComputePercent", 100, 1, 10_000)
    val hardwareMemory: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("hardwareMemoryPercent", 100, 1, 10_000)
    val hardwareBandwidth: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("hardwareBandwidthPercent", 100, 1, 10_000)
    val hardwareOperatingEnergy: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("hardwareOperatingEnergyPercent", 100, 1, 10_000)
    val hardwareSupply: ModConfigSpec.IntValue = builder.worldRestart().defineInRange("hardwareSupplyPercent", 100, 1, 10_000)
    val plannerPreviews: ModConfigSpec.IntValue = builder.defineInRange("plannerPreviewsPerTick", 16, 1, 64)
    val spec: ModConfigSpec = builder.build()

    /**
     * Values are not read before the spec is loaded, and the no-argument HardwareBalance serves as
     * the default until then.
     */
    fun hardwareBalance(): HardwareBalance = if (!spec.isLoaded) {
        HardwareBalance()
    } else {
        HardwareBalance(hardwareCompute.get(), hardwareMemory.get(), hardwareBandwidth.get(), hardwareOperatingEnergy.get(), hardwareSupply.get())
    }

    /**
     * Only the hardware values are guarded against an unloaded spec, so call this after the spec
     * has loaded.
     */
    fun snapshot() = NexusConfiguration(
        hardwareBalance(),
        plannerCandidates.get(),
        plannerSteps.get(),
        optimizationPlans.get(),
        vanillaCookingEnergy.get(),
        persistentRecipeCache.get(),
    )
}
