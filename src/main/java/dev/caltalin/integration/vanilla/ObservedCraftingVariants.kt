/*
 * Builds crafting recipe templates for one observed item by trying each known crafting source on
 * that item and a partner item. For repair recipes, the partners are observed keys with the same
 * id and at least the base's components. For all other recipes, the partners are the owner's dyes.
 * Each pair that crafts into transferable outputs becomes a template. Its id comes from the source
 * and a UUID of the inputs, and its resolve callback crafts again to confirm the selection still
 * gives the same outputs.
 */
package dev.caltalin.integration.vanilla

import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import java.util.UUID
import kotlin.sequences.SequenceScope
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.RepairItemRecipe

/** Crafting variants of one observed component-bearing item: repairs with an item of its kind, dyes and box colours. */
internal class ObservedCraftingVariants(
    private val owner: ObservedCraftingRecipes,
    private val base: ResourceKey,
) : suspend (SequenceScope<ProductionRecipeTemplate>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionRecipeTemplate>.() -> Unit = variants@{
        // Nothing is yielded once the base item is missing from the observed map.
        val stack = owner.observed[base] ?: return@variants
        for (source in owner.sources) {
            // The class is compared exactly, so a subclass of the repair recipe takes the dye
            // branch.
            val partners = if (source.recipe.javaClass == RepairItemRecipe::class.java) {
                // The base key itself is observed and passes this filter, so the base is also
                // tried paired with itself.
                owner.observed.keys.filter { it.id == base.id && it.components >= base.components }
            } else owner.dyes
            for (partner in partners) {
                // Partners absent from the observed map are rebuilt from their key; pairs that do
                // not craft give null and are skipped.
                variant(source, listOf(stack, owner.observed[partner] ?: owner.codec.stack(partner)))?.let { yield(it) }
            }
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionRecipeTemplate>) {
        body.invoke(scope)
    }

    private fun variant(source: ObservedCraftingRecipes.Source, items: List<ItemStack>): ProductionRecipeTemplate? {
        val keys = items.map(owner.codec::key)
        val outputs = craft(source.recipe, items) ?: return null
        // Both input keys and every output must be transferable, otherwise the variant is dropped;
        // this is checked only after a successful craft.
        if (!keys.all(owner.codec::transferable) || !outputs.all { owner.codec.transferable(it.key) }) return null
        // The identity depends only on the input keys and their order, so the same pair under the
        // same source always yields the same recipe id.
        val identity = UUID.nameUUIDFromBytes(keys.joinToString("|") { "${it.id}${it.components}" }.toByteArray())
        // Equal keys are grouped, so a self-pair becomes one ingredient with count 2; resolve
        // compares the selected keys as a set, so it ignores counts and order.
        return ProductionRecipeTemplate(
            id = ProductionRecipeId("${source.id}/$identity"),
            capability = VanillaProduction.CRAFTING,
            ingredients = keys.groupingBy { it }.eachCount().map { (key, count) -> ProductionIngredient(setOf(key), count) },
            outputs = outputs,
            resolve = { selected ->
                craft(source.recipe, keys.map(owner.codec::stack))?.takeIf { selected.toSet() == keys.toSet() && it == outputs }
            },
        )
    }

    private fun craft(recipe: CraftingRecipe, items: List<ItemStack>): List<ResourceStack>? {
        // The input is one row of items.size columns, built from copies so the recipe never works
        // on the observed stacks themselves.
        val input = CraftingInput.of(items.size, 1, items.map(ItemStack::copy))
        if (!recipe.matches(input, owner.level)) return null
        val result = recipe.assemble(input, owner.level.registryAccess())
        if (result.isEmpty) return null
        // Outputs are the assembled result first, then every non-empty remaining item, each turned
        // into a key and its stack count.
        return (listOf(result) + recipe.getRemainingItems(input)).filter { !it.isEmpty }
            .map { ResourceStack(owner.codec.key(it), it.count.toLong()) }
    }
}
