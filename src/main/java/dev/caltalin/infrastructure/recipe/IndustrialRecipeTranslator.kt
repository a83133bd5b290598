/*
 * Builds production recipe templates from industrial recipes, checking ingredient options, then
 * outputs, and then attaching a resolve callback. The callback checks the concrete inputs chosen
 * for each slot again and adds their crafting remainders to the outputs. Any failed check returns
 * null rather than a partial template.
 */
package dev.caltalin.infrastructure.recipe

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

/**
 * Translates one typed industrial recipe into a production recipe template.
 *
 * Only recipes whose inputs and outputs are all transferable item resources
 * are admitted. Crafting remainders of the selected inputs are appended to
 * the outputs; a selection whose remainder is not transferable is rejected.
 */
class IndustrialRecipeTranslator(
    level: ServerLevel,
    private val cache: RecipeIngredientCache? = null) {
    /**
     * Built once from the level's registry access, and used for every key, stack and
     * transferability lookup here.
     */
    private val codec = ItemResourceCodec(level.registryAccess())

    fun translate(id: String, recipe: IndustrialRecipe): ProductionRecipeTemplate? {
        // The cache, when present, is keyed by recipe id and given the builder lambda; a null from
        // either path rejects the recipe.
        val ingredients = (if (cache == null) ingredients(recipe) else cache.ingredients(id) { ingredients(recipe) })
            ?: return null
        val outputs = recipe.outputs().map(::resource)
        if (outputs.any { !codec.transferable(it.key) }) {
            return null
        }
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = recipe.capability,
            ingredients = ingredients,
            outputs = outputs,
            durationTicks = recipe.ticks,
            energyPerTick = recipe.energyPerTick,
            resolve = { selected ->
                val consumedContainers = selected.mapIndexed { index, reference ->
                    val held = codec.stack(reference)
                    // This return leaves the whole resolve lambda, so one selection that no longer
                    // matches its slot makes the resolution null; selections pair with
                    // recipe.inputs and ingredients by position.
                    if (!recipe.inputs[index].ingredient().test(held)) return@ProductionRecipeTemplate null
                    if (!held.hasCraftingRemainingItem()) return@mapIndexed null
                    val remainder = held.craftingRemainingItem
                    if (remainder.isEmpty) return@mapIndexed null
                    // The remainder is scaled by the slot's amount, so a remainder count of 1 with
                    // an amount of 3 gives 3; multiplyExact throws ArithmeticException on
                    // overflow.
                    ResourceStack(codec.key(remainder), Math.multiplyExact(remainder.count.toLong(), ingredients[index].amount))
                }.filterNotNull()
                if (consumedContainers.any { !codec.transferable(it.key) }) {
                    return@ProductionRecipeTemplate null
                }
                outputs + consumedContainers
            }
        )
    }

    private fun ingredients(recipe: IndustrialRecipe): List<ProductionIngredient>? {
        val result = ArrayList<ProductionIngredient>()
        for (sized in recipe.inputs) {
            // Keeps listed items that are non-empty and pass the ingredient's own test,
            // deduplicated by resource key.
            val options = sized.ingredient().items
                .filter { !it.isEmpty && sized.ingredient().test(it) }
                .map(codec::key)
                .toSet()
            // One slot with no usable option, or with any non-transferable option, rejects the
            // entire recipe.
            if (options.isEmpty() || options.any { !codec.transferable(it) }) return null
            result.add(ProductionIngredient(options, sized.count()))
        }
        return result
    }

    private fun resource(stack: ItemStack): ResourceStack = ResourceStack(codec.key(stack), stack.count)
}
