/*
 * Collects Mekanism machine recipes that take one item plus one chemical, and turns them into
 * production recipe templates. Each recipe type is read from the overworld's recipe list. Inputs
 * and the single output are resolved through the shared resources object, and recipes it cannot
 * express are skipped. Each offered template carries a lambda that rebuilds real stacks from
 * chosen keys and re-runs the recipe's own test and output. Chemicals accepted by four of the
 * processes are then matched against chemical conversion recipes, and results are de-duplicated by
 * id.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

import mekanism.api.chemical.ChemicalStack
import mekanism.api.recipes.basic.BasicChemicalConversionRecipe
import mekanism.api.recipes.basic.BasicChemicalDissolutionRecipe
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe
import mekanism.api.recipes.basic.BasicNucleosynthesizingRecipe
import mekanism.common.config.MekanismConfig
import mekanism.common.recipe.MekanismRecipeType

import net.minecraft.server.MinecraftServer

/**
 * The usages map must hold an entry for every process name used below, because getValue throws
 * NoSuchElementException when a key is missing.
 */
internal class MekanismItemChemicalRecipes(
    private val server: MinecraftServer,
    private val resources: MekanismRecipeResources,
    private val usages: Map<String, Long>,
) {
    fun discover(): List<ProductionRecipeTemplate> {
        val result = mutableListOf<ProductionRecipeTemplate>()
        // Keyed by process name and kept in insertion order; filled during the first loop and read
        // only after that loop has finished.
        val acceptedByProcess = linkedMapOf<String, MutableSet<ResourceKey>>()
        listOf(
            "compressing" to MekanismRecipeType.COMPRESSING,
            "purifying" to MekanismRecipeType.PURIFYING,
            "injecting" to MekanismRecipeType.INJECTING,
            "metallurgic_infusing" to MekanismRecipeType.METALLURGIC_INFUSING,
            "painting" to MekanismRecipeType.PAINTING,
        ).forEach { (process, type) ->
            type.get().getRecipes(server.overworld()).forEach { holder ->
                val recipe = holder.value() as? BasicItemStackChemicalToItemStackRecipe ?: return@forEach
                // Purifying and injecting recipes with per-tick chemical usage are skipped
                // entirely while the randomized consumption config option is on; compressing,
                // metallurgic infusing and painting are still offered in that case.
                if (recipe.perTickUsage() && process in setOf("purifying", "injecting") &&
                    MekanismConfig.usage.randomizedConsumption.get()
                ) {
                    return@forEach
                }
                // A fixed duration is used for this group of machines; it sets the template's
                // ticks and the per-tick chemical total.
                val ticks = 200
                val inputs = resources.inputs(holder.id()) {
                    listOf(
                        resources.item(recipe.itemInput),
                        resources.chemical(recipe.chemicalInput, if (recipe.perTickUsage()) ticks.toLong() else 1),
                    )
                } ?: return@forEach
                // Only recipes whose output definition has exactly one entry are kept;
                // singleOrNull yields null for zero or several.
                val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
                // The lambda receives keys in the same order as inputs and returns null when the
                // recipe rejects that combination; a null result from offer adds nothing.
                resources.offer(holder.id(), process, inputs, listOf(output), ticks, usages.getValue(process)) { keys ->
                    val itemInput = resources.items.stack(keys[0], inputs[0].amount.toInt())
                    val chemicalInput = MekanismChemicalResource.stack(keys[1], inputs[1].amount)
                    if (!recipe.test(itemInput, chemicalInput)) {
                        null
                    } else {
                        resources.output(recipe.getOutput(itemInput, chemicalInput))?.let(::listOf)
                    }
                }?.let(result::add)
                // Painting is left out, so its chemicals never pull in conversion recipes.
                if (process in setOf("compressing", "purifying", "injecting", "metallurgic_infusing")) {
                    acceptedByProcess.getOrPut(process) { linkedSetOf() }
                        .addAll(recipe.chemicalInput.representations.map(MekanismChemicalResource::key))
                }
            }
        }
        // Runs after all five types are scanned, so each process sees its complete accepted set;
        // conversions for a process follow that group's templates in the result.
        acceptedByProcess.forEach { (process, accepted) -> result += conversions(process, accepted) }
        MekanismRecipeType.NUCLEOSYNTHESIZING.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicNucleosynthesizingRecipe ?: return@forEach
            val inputs = resources.inputs(holder.id()) {
                listOf(
                    resources.item(recipe.itemInput),
                    resources.chemical(
                        recipe.chemicalInput,
                        if (recipe.perTickUsage()) recipe.duration.toLong() else 1,
                    ),
                )
            } ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            // Uses the recipe's own duration both as ticks and as the per-tick chemical
            // multiplier.
            resources.offer(holder.id(), "nucleosynthesizing", inputs, listOf(output), recipe.duration, usages.getValue("nucleosynthesizing")) { keys ->
                val itemInput = resources.items.stack(keys[0], inputs[0].amount.toInt())
                val chemicalInput = MekanismChemicalResource.stack(keys[1], inputs[1].amount)
                if (!recipe.test(itemInput, chemicalInput)) null else resources.output(recipe.getOutput(itemInput, chemicalInput))?.let(::listOf)
            }?.let(result::add)
        }
        MekanismRecipeType.DISSOLUTION.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicChemicalDissolutionRecipe ?: return@forEach
            // Dissolution recipes with per-tick usage are always skipped, so the chemical amount
            // here is taken as given, with a fixed 100 ticks.
            if (recipe.perTickUsage()) return@forEach
            val inputs = resources.inputs(holder.id()) {
                listOf(
                    resources.item(recipe.itemInput),
                    resources.chemical(recipe.chemicalInput),
                )
            } ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            resources.offer(holder.id(), "dissolution", inputs, listOf(output), 100, usages.getValue("dissolution")) { keys ->
                val itemInput = resources.items.stack(keys[0], inputs[0].amount.toInt())
                val chemicalInput = MekanismChemicalResource.stack(keys[1], inputs[1].amount)
                if (!recipe.test(itemInput, chemicalInput)) {
                    null
                } else {
                    resources.output(recipe.getOutput(itemInput, chemicalInput))?.let(::listOf)
                }
            }?.let(result::add)
        }
        // When ids repeat, the first template in list order is kept.
        return result.distinctBy { it.id }
    }

    /**
     * Offers each chemical conversion recipe whose single output key is among the chemicals this
     * process accepts, labelled with that process name, at 1 tick and usage 0.
     */
    private fun conversions(process: String, accepted: Set<ResourceKey>): List<ProductionRecipeTemplate> = buildList {
        MekanismRecipeType.CHEMICAL_CONVERSION.get().getRecipes(server.overworld()).forEach { holder ->
            val recipe = holder.value() as? BasicChemicalConversionRecipe ?: return@forEach
            val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@forEach
            // Filtering on the output keeps only conversions that produce a chemical the process's
            // recipes can take.
            if (output.key !in accepted) return@forEach
            val inputs = resources.inputs(holder.id()) { listOf(resources.item(recipe.input)) } ?: return@forEach
            resources.offer(holder.id(), process, inputs, listOf(output), 1, 0) { keys ->
                val input = resources.items.stack(keys.single(), inputs.single().amount.toInt())
                if (!recipe.test(input)) null else resources.output(recipe.getOutput(input))?.let(::listOf)
            }?.let(::add)
        }
    }
}
