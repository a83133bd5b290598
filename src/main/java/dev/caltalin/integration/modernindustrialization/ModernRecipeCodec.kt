/*
 * Converts a Modern Industrialization machine recipe into a ProductionRecipeTemplate, or returns
 * null when the recipe can't be represented exactly. translate first rejects recipes with
 * conditions, non-positive energy or duration, total energy beyond Int range, or any chance-based
 * or non-positive amount. It then maps item and fluid inputs to sets of transferable keys and
 * outputs to keyed stacks through the two resource codecs, and takes the template id from the
 * companion id function.
 */
package dev.caltalin.integration.modernindustrialization

import aztech.modern_industrialization.machines.recipe.MachineRecipe
import aztech.modern_industrialization.machines.recipe.MachineRecipeType

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack

import net.minecraft.core.HolderLookup
import net.minecraft.world.item.crafting.RecipeHolder
import net.neoforged.neoforge.fluids.FluidStack

internal class ModernRecipeCodec(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)

    fun translate(holder: RecipeHolder<MachineRecipe>): ProductionRecipeTemplate? {
        val recipe = holder.value()
        // totalEu is a Long and must still fit in an Int.
        if (recipe.conditions.isNotEmpty() || recipe.eu <= 0 || recipe.duration <= 0 || recipe.totalEu > Int.MAX_VALUE.toLong()) {
            return null
        }
        // A single chance-based input rejects the whole recipe, because the template only models
        // guaranteed amounts.
        if (recipe.itemInputs.any { it.probability() != 1.0f || it.amount() <= 0 }) {
            return null
        }
        // Fluid amounts are Long, so they are checked against 1..Int.MAX_VALUE rather than only
        // for positivity.
        if (recipe.fluidInputs.any { it.probability() != 1.0f || it.amount() !in 1..Int.MAX_VALUE.toLong() }) {
            return null
        }
        if (recipe.itemOutputs.any { it.probability() != 1.0f || it.amount() <= 0 }) {
            return null
        }
        if (recipe.fluidOutputs.any { it.probability() != 1.0f || it.amount() !in 1..Int.MAX_VALUE.toLong() }) {
            return null
        }
        // Each ingredient becomes the set of transferable keys among its matching stacks, so
        // duplicate stacks collapse; the return null inside the inline map exits translate itself.
        val inputs = recipe.itemInputs.map { input ->
            val options = input.ingredient().items
                .filterNot { it.isEmpty }
                .map(items::key)
                .filter(items::transferable)
                .toSet()
            // An ingredient with no usable option fails the recipe, since it could never be
            // satisfied.
            if (options.isEmpty()) {
                return null
            }
            ProductionIngredient(options, input.amount())
        } + recipe.fluidInputs.map { input ->
            val options = input.fluid().stacks
                .filterNot { it.isEmpty }
                .map(fluids::key)
                .filter(fluids::transferable)
                .toSet()
            if (options.isEmpty()) {
                return null
            }
            ProductionIngredient(options, input.amount())
        }
        val outputs = recipe.itemOutputs.map { output ->
            val stack = output.getStack()
            val key = items.key(stack)
            if (!items.transferable(key)) {
                return null
            }
            ResourceStack(key, output.amount())
        } + recipe.fluidOutputs.map { output ->
            val key = fluids.key(FluidStack(output.fluid(), 1))
            if (!fluids.transferable(key)) {
                return null
            }
            ResourceStack(key, output.amount())
        }
        // A recipe with no inputs or no outputs yields null.
        return if (inputs.isEmpty() || outputs.isEmpty()) {
            null
        } else {
            ProductionRecipeTemplate(
                id = id(holder),
                capability = ModernIndustrializationExtension.capability(
                    recipe.type as MachineRecipeType,
                    ModernIndustrializationExtension.ceilingEu(recipe.eu),
                ),
                ingredients = inputs,
                outputs = outputs,
                durationTicks = recipe.duration,
            )
        }
    }

    companion object {
        /**
         * Builds "nexus_storage:modern_industrialization/<type path>/<namespace>/<path>"; for
         * example, type path "macerator" and recipe id "foo:bar" give ".../macerator/foo/bar".
         */
        fun id(holder: RecipeHolder<MachineRecipe>): ProductionRecipeId {
            val type = holder.value().type as MachineRecipeType
            return ProductionRecipeId(
                "nexus_storage:modern_industrialization/" +
                    type.path + "/" + holder.id().namespace + "/" + holder.id().path,
            )
        }
    }
}
