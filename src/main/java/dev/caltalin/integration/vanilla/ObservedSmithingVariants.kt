/*
 * Builds smithing recipe templates for one observed base item. It tries every template option and
 * addition option of each smithing source whose base ingredient accepts the item. Each triple that
 * assembles into a transferable result becomes a template with one ingredient per key. Its id
 * joins the source id with a UUID of the three keys. Its resolve callback reassembles the selected
 * keys and accepts them only when the result matches the original one.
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
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.SmithingRecipe
import net.minecraft.world.item.crafting.SmithingRecipeInput

/** Smithing variants of one observed base item with components, which the result keeps (enchantments, names...). */
internal class ObservedSmithingVariants(
    private val owner: ObservedSmithingRecipes,
    private val base: ResourceKey,
) : suspend (SequenceScope<ProductionRecipeTemplate>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionRecipeTemplate>.() -> Unit = variants@{
        val stack = owner.codec.stack(base)
        // An empty rebuilt stack ends the sequence before any source is tried.
        if (stack.isEmpty) return@variants
        for (source in owner.sources) {
            if (!source.base.test(stack)) continue
            // Every template option is paired with every addition option, so a source with 3
            // templates and 2 additions tries 6 triples.
            for (template in options(source.template)) for (addition in options(source.addition)) {
                // The key order template, base, addition is the slot order that assemble reads.
                variant(source, listOf(template, base, addition))?.let { yield(it) }
            }
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionRecipeTemplate>) {
        body.invoke(scope)
    }

    /**
     * Options are the ingredient's listed items that still pass its test, deduplicated by key and
     * limited to transferable keys; an ingredient that lists nothing gives no options, so its
     * source yields nothing.
     */
    private fun options(ingredient: Ingredient): List<ResourceKey> =
        ingredient.items.filter { !it.isEmpty && ingredient.test(it) }.map(owner.codec::key).distinct().filter(owner.codec::transferable)

    private fun variant(source: ObservedSmithingRecipes.Source, keys: List<ResourceKey>): ProductionRecipeTemplate? {
        val result = assemble(source.recipe, keys) ?: return null
        val output = ResourceStack(owner.codec.key(result), result.count.toLong())
        if (!owner.codec.transferable(output.key)) return null
        // The id depends only on the three keys in order, so repeated runs give the same recipe id
        // for the same triple.
        val identity = UUID.nameUUIDFromBytes(keys.joinToString("|") { "${it.id}${it.components}" }.toByteArray())
        // Resolve passes the selection straight to assemble, so it must arrive in template, base,
        // addition order; ItemStack.matches checks item, count and components against the first
        // result.
        return ProductionRecipeTemplate(
            id = ProductionRecipeId("${source.id}/$identity"),
            capability = VanillaProduction.SMITHING,
            ingredients = keys.map { ProductionIngredient(setOf(it)) },
            outputs = listOf(output),
            resolve = { selected -> assemble(source.recipe, selected)?.takeIf { ItemStack.matches(it, result) }?.let { listOf(output) } },
        )
    }

    private fun assemble(recipe: SmithingRecipe, keys: List<ResourceKey>): ItemStack? {
        // Requires at least three keys, read by index into the template, base and addition slots.
        val input = SmithingRecipeInput(owner.codec.stack(keys[0]), owner.codec.stack(keys[1]), owner.codec.stack(keys[2]))
        if (!recipe.matches(input, owner.level)) return null
        // An empty assembled stack counts as no result.
        return recipe.assemble(input, owner.level.registryAccess()).takeIf { !it.isEmpty }
    }
}
