/*
 * Builds production recipe templates from a fixed set of Mekanism machine recipe types, reading
 * each type's recipes from the server's overworld. input and output choose the item ingredient and
 * the single result by exact recipe class. discover passes both through MekanismRecipeResources
 * and drops any recipe whose parts cannot be resolved. Sawing is listed in sources but skipped by
 * discover.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeTemplate
import mekanism.api.recipes.MekanismRecipe
import mekanism.api.recipes.basic.BasicCombinerRecipe
import mekanism.api.recipes.basic.BasicCompressingRecipe
import mekanism.api.recipes.basic.BasicInjectingRecipe
import mekanism.api.recipes.basic.BasicItemStackChemicalToItemStackRecipe
import mekanism.api.recipes.basic.BasicMetallurgicInfuserRecipe
import mekanism.api.recipes.basic.BasicPaintingRecipe
import mekanism.api.recipes.basic.BasicPurifyingRecipe
import mekanism.api.recipes.basic.BasicSawmillRecipe
import mekanism.api.recipes.ingredients.ItemStackIngredient
import mekanism.common.recipe.MekanismRecipeType
import mekanism.common.recipe.lookup.cache.AbstractInputRecipeCache
import mekanism.common.registration.impl.RecipeTypeRegistryObject
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeInput

object MekanismAuxiliaryRecipes {
    // Recipe classes that take an item plus a chemical and produce a single item.
    private val chemicalRecipes: Set<Class<*>> = setOf(
        BasicCompressingRecipe::class.java,
        BasicPurifyingRecipe::class.java,
        BasicInjectingRecipe::class.java,
        BasicMetallurgicInfuserRecipe::class.java,
        BasicPaintingRecipe::class.java,
    )

    /**
     * Keys double as process names for capability and recipes. recipes uses getValue, so an
     * unknown name throws NoSuchElementException.
     */
    val sources: Map<String, RecipeTypeRegistryObject<out RecipeInput, out MekanismRecipe<out RecipeInput>, out AbstractInputRecipeCache<out MekanismRecipe<out RecipeInput>>>> = mapOf(
        "compressing" to MekanismRecipeType.COMPRESSING,
        "purifying" to MekanismRecipeType.PURIFYING,
        "injecting" to MekanismRecipeType.INJECTING,
        "metallurgic_infusing" to MekanismRecipeType.METALLURGIC_INFUSING,
        "painting" to MekanismRecipeType.PAINTING,
        "combining" to MekanismRecipeType.COMBINING,
        "sawing" to MekanismRecipeType.SAWING,
    )

    /**
     * For example, "painting" yields "nexus_storage:mekanism_physical_painting".
     */
    fun capability(process: String): ProductionCapabilityId = ProductionCapabilityId("nexus_storage:mekanism_physical_$process")

    fun recipes(server: MinecraftServer, process: String): List<RecipeHolder<*>> = sources.getValue(process).get().getRecipes(server.overworld())

    /**
     * Matches on the exact runtime class, so a subclass of a listed recipe class falls through to
     * else and yields null.
     */
    fun input(recipe: Recipe<*>): ItemStackIngredient? = when (recipe.javaClass) {
        in chemicalRecipes -> (recipe as BasicItemStackChemicalToItemStackRecipe).getItemInput()
        BasicCombinerRecipe::class.java -> (recipe as BasicCombinerRecipe).getMainInput()
        BasicSawmillRecipe::class.java -> (recipe as BasicSawmillRecipe).getInput()
        else -> null
    }

    fun output(recipe: Recipe<*>): ItemStack? = when (recipe.javaClass) {
        in chemicalRecipes -> (recipe as BasicItemStackChemicalToItemStackRecipe).getOutputDefinition().singleOrNull()
        BasicCombinerRecipe::class.java -> (recipe as BasicCombinerRecipe).getOutputDefinition().singleOrNull()
        BasicSawmillRecipe::class.java -> (recipe as BasicSawmillRecipe).getMainOutputDefinition().singleOrNull()
        else -> null
    }

    /**
     * Sawing is filtered out here even though input and output handle BasicSawmillRecipe.
     */
    fun discover(server: MinecraftServer, resources: MekanismRecipeResources): List<ProductionRecipeTemplate> = sources.keys.filterNot { it == "sawing" }.flatMap { process ->
        recipes(server, process).mapNotNull { holder ->
            val recipe = holder.value()
            val input = input(recipe) ?: return@mapNotNull null
            val required = resources.item(input) ?: return@mapNotNull null
            // The recipe is read again from the holder; it is the same object as recipe above.
            val output = resources.output(output(holder.value())) ?: return@mapNotNull null
            // The template's matcher needs exactly one key, since single throws otherwise. It
            // builds a stack of the required amount and returns the output only when the input
            // ingredient accepts that stack, else null.
            ProductionRecipeTemplate(
                MekanismRecipeSource.recipeId(capability(process), holder.id()),
                capability(process),
                listOf(required),
                listOf(output),
                200,
            ) { keys -> listOf(output).takeIf { input.test(resources.items.stack(keys.single(), required.amount.toInt())) } }
        }
    }
}
