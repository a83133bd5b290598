/*
 * Turns a few special crafting recipes, whose results depend on component data in the grid, into
 * fixed production recipe templates by listing concrete input grids. translate picks the grids by
 * exact recipe class, variant builds one template per grid, and craft runs the real recipe on a
 * copy of that grid to get the outputs. A variant is dropped when the recipe rejects its grid,
 * yields an empty result, or any input or output key is not transferable.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.integration.vanilla.VanillaProduction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.PotionContents
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.FireworkRocketRecipe
import net.minecraft.world.item.crafting.FireworkStarRecipe
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.TippedArrowRecipe

/**
 * Special crafting recipes whose results carry data components, laid out as fixed variants: firework rockets of
 * each flight duration, single-colour firework stars and tipped arrows of each potion. Other recipes give none.
 */
class ComponentRecipeTranslator(private val level: ServerLevel) {
    /**
     * Turns stacks into resource keys using the level's registries, so component data is kept in
     * each key.
     */
    private val codec = ItemResourceCodec(level.registryAccess())

    fun translate(holder: RecipeHolder<*>): List<ProductionRecipeTemplate> {
        val recipe = holder.value()
        // The recipe id prefixes every variant id, followed by a suffix for that variant.
        val id = holder.id().toString()
        // Matched by exact class, so subclasses from other mods are not translated.
        return when (recipe.javaClass) {
            // Flight n is a one-row grid, n + 1 wide, with paper followed by n gunpowder; for
            // example, flight 2 is paper, gunpowder, gunpowder in a 3 × 1 grid.
            FireworkRocketRecipe::class.java -> (1..3).mapNotNull { flight ->
                variant("$id/flight_$flight", recipe as CraftingRecipe, flight + 1, 1,
                    listOf(ItemStack(Items.PAPER)) + List(flight) { ItemStack(Items.GUNPOWDER) })
            }
            // Every DyeItem in the item registry gives a 2 × 1 grid of gunpowder and that dye;
            // path turns "minecraft:red_dye" into "minecraft/red_dye" for the id suffix.
            FireworkStarRecipe::class.java -> BuiltInRegistries.ITEM.filterIsInstance<DyeItem>().mapNotNull { dye ->
                variant("$id/${path(BuiltInRegistries.ITEM.getKey(dye).toString())}", recipe as CraftingRecipe, 2, 1,
                    listOf(ItemStack(Items.GUNPOWDER), ItemStack(dye)))
            }
            // Every registered potion gives a 3 × 3 grid of eight arrows around a lingering potion
            // of that potion in the centre slot, index 4.
            TippedArrowRecipe::class.java -> level.registryAccess().registryOrThrow(Registries.POTION).holders().toList().mapNotNull { potion ->
                val grid = MutableList(9) { ItemStack(Items.ARROW) }
                grid[4] = PotionContents.createItemStack(Items.LINGERING_POTION, potion)
                variant("$id/${path(potion.key().location().toString())}", recipe as CraftingRecipe, 3, 3, grid)
            }
            else -> emptyList()
        }
    }

    private fun variant(id: String, recipe: CraftingRecipe, width: Int, height: Int, grid: List<ItemStack>): ProductionRecipeTemplate? {
        // One key is taken per non-empty stack, so repeats are kept here and counted further down.
        val keys = grid.filter { !it.isEmpty }.map(codec::key)
        val outputs = craft(recipe, width, height, grid) ?: return null
        // The outputs are computed before this check, so a rejected grid returns null without
        // checking transferability.
        if (!keys.all(codec::transferable) || !outputs.all { codec.transferable(it.key) }) return null
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = VanillaProduction.CRAFTING,
            ingredients = keys.groupingBy { it }.eachCount().map { (key, count) -> ProductionIngredient(setOf(key), count) },
            outputs = outputs,
            resolve = { craft(recipe, width, height, grid)?.takeIf { it == outputs } },
        )
    }

    private fun craft(recipe: CraftingRecipe, width: Int, height: Int, grid: List<ItemStack>): List<ResourceStack>? {
        // Each stack is copied so that matching and assembling cannot alter the grid that resolve
        // reuses later.
        val input = CraftingInput.of(width, height, grid.map(ItemStack::copy))
        if (!recipe.matches(input, level)) return null
        val result = recipe.assemble(input, level.registryAccess())
        if (result.isEmpty) return null
        // The assembled result comes first, then any remaining items; empty stacks are dropped and
        // each count becomes a Long amount.
        return (listOf(result) + recipe.getRemainingItems(input)).filter { !it.isEmpty }
            .map { ResourceStack(codec.key(it), it.count.toLong()) }
    }

    private fun path(id: String) = id.replace(':', '/')
}
