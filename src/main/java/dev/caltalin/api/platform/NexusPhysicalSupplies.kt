package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

/**
 * Optional extension for machines that can describe additional inputs they still need.
 */
interface NexusPhysicalSupplies {
    /** Returns a supply the machine still needs, if any. */
    fun requestedSupply(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
    ): ResourceStack?

    /** Inserts a supply into the machine. */
    fun insertSupply(stack: ResourceStack, simulate: Boolean): Long
}
