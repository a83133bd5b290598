/*
 * Collects Mekanism separating, washing, crystallizing, centrifuging and reaction recipes from the
 * overworld and turns each one it can resolve into a production template. For each recipe type it
 * casts to the basic recipe class and resolves inputs and declared outputs through the shared
 * resources helper. It then works out duration and energy and passes them to offer along with a
 * callback. The callback rebuilds concrete stacks from resource keys at the template's input
 * amounts, reruns the recipe's own test and converts its real outputs, returning null when the
 * recipe rejects them. Recipes with parts that cannot be resolved are skipped without error.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import mekanism.api.recipes.PressurizedReactionRecipe.PressurizedReactionRecipeOutput
import mekanism.api.recipes.basic.BasicCentrifugingRecipe
import mekanism.api.recipes.basic.BasicChemicalCrystallizerRecipe
import mekanism.api.recipes.basic.BasicElectrolysisRecipe
import mekanism.api.recipes.basic.BasicPressurizedReactionRecipe
import mekanism.api.recipes.basic.BasicWashingRecipe
import mekanism.common.recipe.MekanismRecipeType
import net.minecraft.server.MinecraftServer

/**
 * usages must hold the keys separating, washing, crystallizing, centrifuging and reaction, because
 * getValue throws NoSuchElementException for a missing key.
 */
internal class MekanismMixedChemicalRecipes(
    private val server: MinecraftServer,
    private val resources: MekanismRecipeResources,
    private val usages: Map<String, Long>,
) {
    /**
     * Templates come out grouped by type in the order of the five loops below, and recipes are
     * always read from the overworld.
     */
    fun discover(): List<ProductionRecipeTemplate> = buildList {
        MekanismRecipeType.SEPARATING.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicElectrolysisRecipe ?: return@forEach
            val id = holder.id()
            // A null from inputs skips the recipe, and the lambda gives the input list for this
            // recipe type.
            val inputs = resources.inputs(id) { listOf(resources.fluid(recipe.input)) } ?: return@forEach
            // Only recipes declaring exactly one left/right output pair are kept; none or several
            // give null and a skip.
            val separating = recipe.outputDefinition.singleOrNull() ?: return@forEach
            val left = resources.output(separating.left()) ?: return@forEach
            val right = resources.output(separating.right()) ?: return@forEach
            val outputs = listOf(left, right)
            val usage = usages.getValue("separating")
            // Skip recipes whose energy cost would overflow a Long.
            if (usage > 0 && recipe.energyMultiplier > Long.MAX_VALUE / usage) return@forEach
            resources.offer(
                id,
                "separating",
                inputs,
                outputs,
                1,
                usage * recipe.energyMultiplier,
            ) { keys ->
                val fluid = resources.fluids.stack(keys.single(), inputs.single().amount.toInt())
                // keys arrive in the same order as inputs, and the fluid amount is narrowed to
                // Int. When the recipe's own test rejects the stack, the callback returns null.
                if (!recipe.test(fluid)) return@offer null
                val result = recipe.getOutput(fluid)
                val resultLeft = resources.output(result.left())
                val resultRight = resources.output(result.right())
                // If either side fails to convert, the whole output list is dropped rather than
                // returning only one side.
                if (resultLeft == null || resultRight == null) null else listOf(resultLeft, resultRight)
            }?.let(::add)
        }
        MekanismRecipeType.WASHING.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicWashingRecipe ?: return@forEach
            val id = holder.id()
            val inputs = resources.inputs(id) {
                listOf(
                    resources.fluid(recipe.fluidInput),
                    resources.chemical(recipe.chemicalInput),
                )
            } ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            resources.offer(
                id,
                "washing",
                inputs,
                listOf(output),
                1,
                usages.getValue("washing"),
            ) { keys ->
                val fluid = resources.fluids.stack(keys[0], inputs[0].amount.toInt())
                // keys[0] is the fluid and keys[1] the slurry, matching the input order above.
                // Chemical amounts stay Long while fluid amounts are narrowed to Int.
                val slurry = MekanismChemicalResource.stack(keys[1], inputs[1].amount)
                if (!recipe.test(fluid, slurry)) return@offer null
                resources.output(recipe.getOutput(fluid, slurry))?.let(::listOf)
            }?.let(::add)
        }
        MekanismRecipeType.CRYSTALLIZING.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicChemicalCrystallizerRecipe ?: return@forEach
            val id = holder.id()
            val inputs = resources.inputs(id) { listOf(resources.chemical(recipe.input)) } ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            // Crystallizing passes a fixed duration of 200, where separating, washing and
            // centrifuging pass 1. Its energy is the category usage unchanged.
            resources.offer(
                id,
                "crystallizing",
                inputs,
                listOf(output),
                200,
                usages.getValue("crystallizing"),
            ) { keys ->
                val chemical = MekanismChemicalResource.stack(keys.single(), inputs.single().amount)
                if (!recipe.test(chemical)) return@offer null
                resources.output(recipe.getOutput(chemical))?.let(::listOf)
            }?.let(::add)
        }
        MekanismRecipeType.CENTRIFUGING.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicCentrifugingRecipe ?: return@forEach
            val id = holder.id()
            val inputs = resources.inputs(id) { listOf(resources.chemical(recipe.input)) } ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            resources.offer(
                id,
                "centrifuging",
                inputs,
                listOf(output),
                1,
                usages.getValue("centrifuging"),
            ) { keys ->
                val chemical = MekanismChemicalResource.stack(keys.single(), inputs.single().amount)
                if (!recipe.test(chemical)) return@offer null
                resources.output(recipe.getOutput(chemical))?.let(::listOf)
            }?.let(::add)
        }
        MekanismRecipeType.REACTION.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicPressurizedReactionRecipe ?: return@forEach
            val id = holder.id()
            val inputs = resources.inputs(id) {
                listOf(
                    resources.item(recipe.inputSolid),
                    resources.fluid(recipe.inputFluid),
                    resources.chemical(recipe.inputChemical),
                )
            } ?: return@forEach
            val declared = recipe.outputDefinition
                .singleOrNull() ?: return@forEach
            // The declared output is checked before offering, so a template is only created when
            // the output converts.
            val outputs = reactionOutputs(declared) ?: return@forEach
            val usage = usages.getValue("reaction")
            // Skip recipes whose energy cost would overflow a Long.
            if (recipe.energyRequired > Long.MAX_VALUE - usage) return@forEach
            resources.offer(
                id,
                "reaction",
                inputs,
                outputs,
                recipe.duration,
                usage + recipe.energyRequired,
            ) { keys ->
                val item = resources.items.stack(keys[0], inputs[0].amount.toInt())
                // Index 0 is the item, 1 the fluid and 2 the chemical, following the input list
                // built above.
                val fluid = resources.fluids.stack(keys[1], inputs[1].amount.toInt())
                val chemical = MekanismChemicalResource.stack(keys[2], inputs[2].amount)
                if (!recipe.test(item, fluid, chemical)) {
                    return@offer null
                }
                val result = recipe.getOutput(item, fluid, chemical)
                // The actual output goes through the same conversion as the declared one, so an
                // empty or unconvertible result makes the callback return null.
                reactionOutputs(result)
            }?.let(::add)
        }
    }

    private fun reactionOutputs(value: PressurizedReactionRecipeOutput): List<ResourceStack>? {
        // An empty part is left out, but a non-empty part that fails to convert makes the whole
        // result null. For example, an item with an empty chemical yields a one-element list.
        val item = if (value.item().isEmpty) null else resources.output(value.item()) ?: return null
        val chemical =
            if (value.chemical().isEmpty) {
                null
            } else {
                resources.output(value.chemical()) ?: return null
            }
        // When both the item and the chemical are empty, the list is empty and takeIf turns it
        // into null.
        return listOfNotNull(item, chemical).takeIf(List<ResourceStack>::isNotEmpty)
    }
}
