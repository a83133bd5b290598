/*
 * Checks whether a claimed recipe, with one input item amount and one output item amount, matches
 * what Mekanism itself would do with that input. It builds a stack from the input and asks
 * `lookup` for the recipe. It accepts only the three basic recipe classes, then finds that
 * recipe's holder in `recipes()` to rebuild the expected id. Finally it compares the needed input
 * amount and the real output stack with the claim.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey

import mekanism.api.recipes.ItemStackToItemStackRecipe
import mekanism.api.recipes.basic.BasicCrushingRecipe
import mekanism.api.recipes.basic.BasicEnrichingRecipe
import mekanism.api.recipes.basic.BasicSmeltingRecipe

import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.RecipeHolder

object MekanismItemRecipeProof {
    fun matches(
        id: ProductionRecipeId,
        capability: ProductionCapabilityId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        codec: ItemResourceCodec,
        lookup: (ItemStack) -> ItemStackToItemStackRecipe?,
        recipes: () -> List<RecipeHolder<ItemStackToItemStackRecipe>>,
    ): Boolean {
        val ingredient = inputs.entries.singleOrNull() ?: return false
        // The input amount must lie in 1..64 so `toInt` below loses nothing: an amount of 65 is
        // rejected here. Exactly one output entry is required.
        if (ingredient.value !in 1L..64L || outputs.size != 1) return false
        val stack = codec.stack(ingredient.key, ingredient.value.toInt())
        val actual = lookup(stack) ?: return false
        // Only the basic single-item recipe implementations are trusted.
        if (actual.javaClass !in setOf(
                BasicCrushingRecipe::class.java,
                BasicEnrichingRecipe::class.java,
                BasicSmeltingRecipe::class.java,
            )
        ) return false
        // Matching is by identity, so the holder found is the one wrapping the exact object
        // `lookup` returned, and its id is what the recipe id is derived from. The whole list is
        // scanned on every call.
        val holder = recipes().firstOrNull { it.value() === actual } ?: return false
        // All three checks must pass. For example, claiming 4 ore where the recipe needs 1 fails
        // the needed-amount check even when the id is right.
        return id == MekanismRecipeSource.recipeId(capability, holder.id()) &&
            actual.input.getNeededAmount(stack) == ingredient.value &&
            actual.getOutput(stack).let {
                // The output must be non-empty and within its max stack size. A result of 2 dust
                // gives `mapOf(key to 2L)`, so a claimed output of 3 fails.
                !it.isEmpty && it.count <= it.maxStackSize &&
                    outputs == mapOf(codec.key(it) to it.count.toLong())
            }
    }
}
