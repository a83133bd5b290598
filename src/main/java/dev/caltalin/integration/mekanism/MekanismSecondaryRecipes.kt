/*
 * Turns four kinds of Mekanism recipes loaded for the overworld into production templates:
 * combining, sawing, pigment extracting and pigment mixing. Each recipe's inputs and outputs are
 * built through the shared MekanismRecipeResources, and the recipe is skipped as soon as any of
 * them cannot be expressed. Surviving recipes go to offer together with a callback that rebuilds
 * concrete stacks from a key list, rechecks the recipe and recomputes its outputs.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionRecipeTemplate
import mekanism.api.recipes.basic.BasicCombinerRecipe
import mekanism.api.recipes.basic.BasicPigmentExtractingRecipe
import mekanism.api.recipes.basic.BasicPigmentMixingRecipe
import mekanism.api.recipes.basic.BasicSawmillRecipe
import mekanism.common.recipe.MekanismRecipeType
import net.minecraft.server.MinecraftServer

/**
 * Usages are looked up with getValue under combining, sawing, pigment_extracting and
 * pigment_mixing, so a map missing any of these keys throws NoSuchElementException.
 */
class MekanismSecondaryRecipes(
    private val server: MinecraftServer,
    private val resources: MekanismRecipeResources,
    private val usages: Map<String, Long>,
) {
    /**
     * Recipes are handled independently; a skipped recipe or a null result from offer just adds
     * nothing, so the list may come back empty.
     */
    fun discover(): List<ProductionRecipeTemplate> = buildList {
        MekanismRecipeType.COMBINING.get().getRecipes(server.overworld()).forEach combining@{ holder ->
            val recipe = holder.value() as? BasicCombinerRecipe ?: return@combining
            // Inputs are ordered main then extra, and the callback reads its key list by the same
            // positions, so it[0] pairs with inputs[0] and it[1] with inputs[1].
            val inputs = resources.inputs(holder.id()) {
                listOf(resources.item(recipe.mainInput), resources.item(recipe.extraInput))
            } ?: return@combining
            // singleOrNull drops recipes whose output definition lists zero or several outputs.
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@combining
            resources.offer(holder.id(), "combining", inputs, listOf(output), 200, usages.getValue("combining")) {
                val main = resources.items.stack(it[0], inputs[0].amount.toInt())
                val extra = resources.items.stack(it[1], inputs[1].amount.toInt())
                // If the rebuilt stacks no longer satisfy the recipe, the callback yields null
                // instead of outputs.
                if (!recipe.test(main, extra)) return@offer null
                listOf(resources.output(recipe.getOutput(main, extra)) ?: return@offer null)
            }.also { template -> if (template != null) add(template) }
        }

        MekanismRecipeType.SAWING.get().getRecipes(server.overworld()).forEach sawing@{ holder ->
            val recipe = holder.value() as? BasicSawmillRecipe ?: return@sawing
            // Only recipes whose secondary output never or always drops have a fixed result.
            if (recipe.secondaryChance != 0.0 && recipe.secondaryChance != 1.0) return@sawing
            val inputs = resources.inputs(holder.id()) { listOf(resources.item(recipe.input)) } ?: return@sawing
            val main = resources.output(recipe.mainOutputDefinition.singleOrNull())
            // At chance 1.0 the secondary output is required and its absence skips the recipe; at
            // 0.0 it is left out, so such a recipe yields only its main output.
            val secondary = if (recipe.secondaryChance == 1.0) {
                resources.output(recipe.secondaryOutputDefinition.singleOrNull()) ?: return@sawing
            } else {
                null
            }
            // The main output alone may be null, but a recipe with neither main nor secondary
            // output is skipped.
            val outputs = listOfNotNull(main, secondary).takeIf { it.isNotEmpty() } ?: return@sawing
            resources.offer(holder.id(), "sawing", inputs, outputs, 200, usages.getValue("sawing")) {
                val input = resources.items.stack(it.single(), inputs.single().amount.toInt())
                if (!recipe.test(input)) return@offer null
                val actual = recipe.getOutput(input)
                // Here unconvertible outputs are dropped instead of failing the whole callback.
                listOfNotNull(resources.output(actual.mainOutput), resources.output(actual.secondaryOutput))
            }.also { template -> if (template != null) add(template) }
        }

        MekanismRecipeType.PIGMENT_EXTRACTING.get().getRecipes(server.overworld()).forEach extracting@{ holder ->
            val recipe = holder.value() as? BasicPigmentExtractingRecipe ?: return@extracting
            val inputs = resources.inputs(holder.id()) { listOf(resources.item(recipe.input)) } ?: return@extracting
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@extracting
            resources.offer(holder.id(), "pigment_extracting", inputs, listOf(output), 100, usages.getValue("pigment_extracting")) {
                val input = resources.items.stack(it.single(), inputs.single().amount.toInt())
                if (!recipe.test(input)) return@offer null
                listOf(resources.output(recipe.getOutput(input)) ?: return@offer null)
            }.also { template -> if (template != null) add(template) }
        }

        MekanismRecipeType.PIGMENT_MIXING.get().getRecipes(server.overworld()).forEach mixing@{ holder ->
            val recipe = holder.value() as? BasicPigmentMixingRecipe ?: return@mixing
            val inputs = resources.inputs(holder.id()) {
                listOf(resources.chemical(recipe.leftInput), resources.chemical(recipe.rightInput))
            } ?: return@mixing
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@mixing
            resources.offer(holder.id(), "pigment_mixing", inputs, listOf(output), 1, usages.getValue("pigment_mixing")) {
                // Chemical amounts stay Long, while the item paths narrow amounts with toInt.
                val left = MekanismChemicalResource.stack(it[0], inputs[0].amount)
                val right = MekanismChemicalResource.stack(it[1], inputs[1].amount)
                if (!recipe.test(left, right)) return@offer null
                listOf(resources.output(recipe.getOutput(left, right)) ?: return@offer null)
            }.also { template -> if (template != null) add(template) }
        }
    }
}
