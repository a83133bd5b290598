/*
 * Defines a machine recipe that checks its machine id, inputs, outputs, duration and energy when
 * built, and derives a production capability from the machine, minimum compute and module.
 * Matching compares input slots one by one with the ingredient list. Output stacks are copied when
 * stored and again when handed out, so callers never hold the stored stacks. The serializer and
 * type come from the NexusRecipes registry holders.
 */
package dev.caltalin.infrastructure.recipe

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.integration.nexus.NexusIndustry
import net.minecraft.core.HolderLookup
import net.minecraft.core.NonNullList
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeInput
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.level.Level
import net.neoforged.neoforge.common.crafting.SizedIngredient

/**
 * Production recipe for an industrial machine.
 *
 * Matching only inspects the given input; it never consumes items or energy.
 */
class IndustrialRecipe(
    val machine: String,
    inputs: List<SizedIngredient>,
    outputs: List<ItemStack>,
    val ticks: Int,
    val energyPerTick: Long,
    val minimumCompute: Long = 0,
    val module: String = "",
) : Recipe<RecipeInput> {
    val capability: ProductionCapabilityId = NexusIndustry.capability(machine, minimumCompute, module)
    /**
     * Copying the list keeps later changes to the caller's list out of the recipe.
     */
    val inputs: List<SizedIngredient> = inputs.toList()
    private val results: List<ItemStack> = outputs.map(ItemStack::copy)

    init {
        require(machine in NexusIndustry.machines.map { it.id })
        // Allows 1 to 9 inputs, each with a count from 1 to 64. Custom ingredients are rejected.
        require(inputs.size in 1..9 && inputs.all { it.count() in 1..64 && !it.ingredient().isCustom })
        require(outputs.size in 1..4 && outputs.all { !it.isEmpty && it.count in 1..64 })
        // Energy per tick may be 0, but a recipe must run for at least one tick.
        require(ticks in 1..1_000_000 && energyPerTick in 0..1_000_000_000L)
    }

    override fun getIngredients(): NonNullList<Ingredient> =
        NonNullList.of(Ingredient.EMPTY, *inputs.map(SizedIngredient::ingredient).toTypedArray())

    fun outputs(): List<ItemStack> = results.map(ItemStack::copy)

    /**
     * Slot order matters, and the slot count must match exactly. Two ingredients never match a
     * three-slot input, even if the extra slot is empty.
     */
    override fun matches(input: RecipeInput, level: Level): Boolean =
        input.size() == inputs.size && inputs.indices.all { inputs[it].test(input.getItem(it)) }

    /**
     * Returns only the first output; callers get every output from outputs(). The checks in init
     * ensure results is never empty.
     */
    override fun assemble(input: RecipeInput, registries: HolderLookup.Provider): ItemStack = results.first().copy()

    override fun getResultItem(registries: HolderLookup.Provider): ItemStack = results.first().copy()

    /**
     * The grid only needs enough cells: three inputs fit 2x2 (4 >= 3) but not 1x2.
     */
    override fun canCraftInDimensions(width: Int, height: Int): Boolean = width * height >= inputs.size

    override fun isSpecial(): Boolean = true

    override fun getSerializer(): IndustrialRecipeSerializer =
        NexusRecipes.industrialSerializer.get() as IndustrialRecipeSerializer

    override fun getType(): RecipeType<IndustrialRecipe> =
        NexusRecipes.industrialType.get() as RecipeType<IndustrialRecipe>
}
