package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.quantities

/** A recipe whose inputs are chosen per ingredient; [resolve] turns one choice into a fixed recipe. */
public class ProductionRecipeTemplate(
    override val id: ProductionRecipeId,
    override val capability: ProductionCapabilityId,
    public val ingredients: List<ProductionIngredient>,
    outputs: List<ResourceStack>,
    override val durationTicks: Int = 1,
    override val priority: Int = 0,
    override val energyPerTick: Long = 0L,
    override val materialYield: ProductionYield? = null,
    resolve: RecipeOutputResolver = RecipeOutputResolver { outputs },
) : ProductionRecipeOffer {
    override val outputs: Map<ResourceKey, Long> = quantities(outputs)
    private val outputResolver = resolve

    /** Fixes one option per ingredient, in order; null when a choice is not offered or yields nothing. */
    public fun resolve(selected: List<ResourceKey>): ProductionRecipe? {
        if (selected.size != ingredients.size) return null
        if (selected.indices.any { selected[it] !in ingredients[it].options }) return null
        val outputs = outputResolver.resolve(selected)?.takeIf { it.isNotEmpty() } ?: return null
        return ProductionRecipe(
            id,
            capability,
            selected.indices.map { ResourceStack(selected[it], ingredients[it].amount) },
            outputs,
            durationTicks,
            priority,
            energyPerTick,
            materialYield,
        )
    }
}
