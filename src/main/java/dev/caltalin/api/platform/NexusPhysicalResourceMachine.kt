package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey

/**
 * Physical machine whose input and output buffers can accept or return raw resources.
 */
interface NexusPhysicalResourceMachine : NexusPhysicalMachine {
    /** Alias for [capabilities]. */
    val resourceCapabilities: Set<ProductionCapabilityId>
        get() = capabilities

    fun resources(): PhysicalResourceSnapshot

    fun canReturnInputs(): Boolean

    fun isIdle(): Boolean

    /** Moves resources into the machine's input buffer. */
    fun insertInputs(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        simulate: Boolean,
    ): Map<ResourceKey, Long>

    /** Extracts resources from the machine's input buffer. */
    fun extractInputs(simulate: Boolean): Map<ResourceKey, Long>

    /** Extracts produced outputs. */
    fun extractOutputs(simulate: Boolean): Map<ResourceKey, Long>
}
