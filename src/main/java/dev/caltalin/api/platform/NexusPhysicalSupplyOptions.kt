/*
 * Lets a machine offer several candidate supply stacks for a recipe's inputs while still answering
 * the single-supply request it inherits.
 */
package dev.caltalin.api.platform

import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

/** Extension for machines that can request supplies through several input routes. */
interface NexusPhysicalSupplyOptions : NexusPhysicalSupplies {
    fun requestedSupplies(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
    ): List<ResourceStack>

    /**
     * Returns the first candidate, so list order sets priority; an empty list gives null.
     */
    override fun requestedSupply(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
    ): ResourceStack? = requestedSupplies(id, inputs).firstOrNull()
}
