/*
 * Converts the server's Mekanism dissolution recipes into production templates that pair one item
 * ingredient and a non-radioactive chemical with a single output. Recipes are dropped silently if
 * they are not the basic dissolution type, if they offer only empty or radioactive chemical forms,
 * or if their inputs or output cannot be mapped.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionRecipeTemplate
import mekanism.api.recipes.basic.BasicChemicalDissolutionRecipe
import mekanism.common.recipe.MekanismRecipeType
import net.minecraft.server.MinecraftServer

internal object MekanismDissolutionRecipes {
    fun discover(
        server: MinecraftServer,
        resources: MekanismRecipeResources,
    ): List<ProductionRecipeTemplate> =
        MekanismRecipeType.DISSOLUTION.get()
            .getRecipes(server.overworld())
            .mapNotNull { holder ->
                val recipe = holder.value() as? BasicChemicalDissolutionRecipe ?: return@mapNotNull null
                // Radioactive chemical inputs are skipped
                val chemical = recipe.chemicalInput.representations
                    .firstOrNull { !it.isEmpty && !it.chemical.isRadioactive } ?: return@mapNotNull null
                // Ingredients are looked up under the recipe id plus "/physical-local", and the
                // lambda builds the item ingredient list passed to that lookup. A null result
                // drops the recipe.
                val inputs = resources.inputs(holder.id().withSuffix("/physical-local")) {
                    listOf(resources.item(recipe.itemInput))
                } ?: return@mapNotNull null
                val output = resources.output(recipe.outputDefinition.singleOrNull()) ?: return@mapNotNull null
                ProductionRecipeTemplate(
                    id = MekanismRecipeSource.recipeId(MekanismResourceMachine.capability("dissolution"), holder.id()),
                    capability = MekanismResourceMachine.capability("dissolution"),
                    ingredients = inputs,
                    outputs = listOf(output),
                    durationTicks = 100,
                    resolve = { keys ->
                        val item = resources.items.stack(keys.single(), inputs.single().amount.toInt())
                        if (!recipe.test(item, chemical)) return@ProductionRecipeTemplate null
                        resources.output(recipe.getOutput(item, chemical))?.takeIf { it == output }?.let(::listOf)
                    },
                )
            }
}
