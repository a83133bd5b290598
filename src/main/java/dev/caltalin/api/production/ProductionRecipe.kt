/*
 * A fixed recipe offer whose input and output stacks are turned into key-to-quantity maps when it
 * is built.
 */
package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.quantities

public class ProductionRecipe(
    override val id: ProductionRecipeId,
    override val capability: ProductionCapabilityId,
    inputs: List<ResourceStack>,
    outputs: List<ResourceStack>,
    override val durationTicks: Int,
    override val priority: Int = 0,
    override val energyPerTick: Long = 0L,
    override val materialYield: ProductionYield? = null,
) : ProductionRecipeOffer {
    /**
     * Inputs live only here, not on ProductionRecipeOffer, so code holding just the offer sees
     * outputs but not inputs.
     */
    public val inputs: Map<ResourceKey, Long> = quantities(inputs)
    override val outputs: Map<ResourceKey, Long> = quantities(outputs)
}
