/*
 * Builds production recipe templates for Mekanism's nutritional liquifier by probing every
 * registered item with a default stack. Each item that has a liquifier recipe and a transferable
 * input key is offered through resources.offer with the value 100 and the given joules. The lambda
 * passed to offer re-resolves the recipe and outputs for chosen input keys.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack

import mekanism.api.recipes.ItemStackToFluidOptionalItemRecipe
import mekanism.common.tile.machine.TileEntityNutritionalLiquifier

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.ItemStack

class MekanismFoodRecipes(private val resources: MekanismRecipeResources, private val joules: Long) {
    fun discover(): List<ProductionRecipeTemplate> = BuiltInRegistries.ITEM.mapNotNull { item ->
        val input = ItemStack(item)
        TileEntityNutritionalLiquifier.getRecipe(input)?.let { recipe ->
            val inputKey = resources.items.key(input)
            if (!resources.items.transferable(inputKey)) return@let null
            // Returns null when the fluid output, or a non-empty optional item, has no resource
            // form, which drops the whole recipe instead of offering partial outputs.
            fun outputs(output: ItemStackToFluidOptionalItemRecipe.FluidOptionalItemOutput): List<ResourceStack>? = buildList {
                resources.output(output.fluid())?.let(::add) ?: return null
                if (!output.optionalItem().isEmpty) add(resources.output(output.optionalItem()) ?: return null)
            }
            resources.offer(
                BuiltInRegistries.ITEM.getKey(item), "liquifying",
                listOf(ProductionIngredient(setOf(inputKey))), outputs(recipe.getOutput(input)) ?: return@let null,
                100, joules,
            ) { keys -> TileEntityNutritionalLiquifier.getRecipe(resources.items.stack(keys.single()))?.takeIf { it.test(resources.items.stack(keys.single())) }?.let { outputs(it.getOutput(resources.items.stack(keys.single()))) } }
        }
    }
}
