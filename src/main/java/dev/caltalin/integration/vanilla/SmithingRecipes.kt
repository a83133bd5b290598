/*
 * Converts vanilla smithing recipes into production templates. translate accepts only recipes
 * whose class is exactly SmithingTransformRecipe and makes one template covering all options.
 * trims accepts only exact SmithingTrimRecipe and makes one single-option template per template,
 * base and addition combination that yields a changed, transferable item. Both read the three
 * ingredients back by encoding the recipe with Recipe.CODEC and parsing its fields, optionally
 * cached by recipe id. Each template's resolve reassembles the recipe and accepts only a result
 * matching the listed output.
 */
package dev.caltalin.integration.vanilla

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mojang.serialization.JsonOps
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.crafting.RecipeIngredientCache
import net.minecraft.resources.RegistryOps
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.SmithingRecipe
import net.minecraft.world.item.crafting.SmithingRecipeInput
import net.minecraft.world.item.crafting.SmithingTransformRecipe
import net.minecraft.world.item.crafting.SmithingTrimRecipe

/** Smithing table recipes: transforms as one template each, trims as one template per template, base and material. */
internal class SmithingRecipes(private val level: ServerLevel, private val cache: RecipeIngredientCache? = null) {
    private val codec = ItemResourceCodec(level.registryAccess())
    private val ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess())

    fun translate(holder: RecipeHolder<*>): ProductionRecipeTemplate? {
        val recipe = holder.value()
        if (recipe.javaClass != SmithingTransformRecipe::class.java) return null
        recipe as SmithingRecipe
        val id = holder.id().toString()
        // The Triple's list order is template, base, addition, which is the slot order assemble
        // expects.
        val inputs = ingredients(id, recipe)?.toList()?.map { ProductionIngredient(it) } ?: return null
        val result = recipe.getResultItem(level.registryAccess())
        if (result.isEmpty || !codec.transferable(codec.key(result))) return null
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = VanillaProduction.SMITHING,
            ingredients = inputs,
            outputs = listOf(ResourceStack(codec.key(result), result.count.toLong())),
            resolve = { selected -> assemble(recipe, selected)?.takeIf { ItemStack.matches(it, result) }?.let { listOf(output(it)) } },
        )
    }

    fun trims(holder: RecipeHolder<*>): List<ProductionRecipeTemplate> {
        val recipe = holder.value()
        if (recipe.javaClass != SmithingTrimRecipe::class.java) return emptyList()
        recipe as SmithingRecipe
        val id = holder.id().toString()
        val (templates, bases, additions) = ingredients(id, recipe) ?: return emptyList()
        val result = mutableListOf<ProductionRecipeTemplate>()
        // Example: 2 templates, 3 bases and 4 materials give up to 24 templates.
        for (template in templates) for (base in bases) for (addition in additions) {
            val selected = listOf(template, base, addition)
            val trimmed = assemble(recipe, selected) ?: continue
            // Skips a combination whose result is the same item with the same components as the
            // base, as well as any untransferable result.
            if (ItemStack.isSameItemSameComponents(trimmed, codec.stack(base)) || !codec.transferable(codec.key(trimmed))) continue
            // Each key id has ':' turned into '/', so keys a:b, c:d and e:f give the suffix
            // a/b/c/d/e/f after the recipe id.
            val variant = selected.joinToString("/") { it.id.replace(':', '/') }
            result += ProductionRecipeTemplate(
                id = ProductionRecipeId("$id/$variant"),
                capability = VanillaProduction.SMITHING,
                ingredients = selected.map { ProductionIngredient(setOf(it)) },
                outputs = listOf(output(trimmed)),
                resolve = { chosen -> assemble(recipe, chosen)?.takeIf { ItemStack.matches(it, trimmed) }?.let { listOf(output(it)) } },
            )
        }
        return result
    }

    // Template, base and addition options. The recipe fields are not public, so they are read back from the recipe's codec.
    private fun ingredients(id: String, recipe: SmithingRecipe): Triple<Set<ResourceKey>, Set<ResourceKey>, Set<ResourceKey>>? {
        // With a cache, discover is handed to cache.ingredients under the recipe id instead of
        // being run directly.
        val discovered = if (cache == null) discover(recipe) else cache.ingredients(id) { discover(recipe) }
        // Anything other than exactly three ingredients yields null.
        val (template, base, addition) = discovered?.takeIf { it.size == 3 } ?: return null
        return Triple(template.options, base.options, addition.options)
    }

    private fun discover(recipe: SmithingRecipe): List<ProductionIngredient>? {
        val json = Recipe.CODEC.encodeStart(ops, recipe).result().orElse(null)?.asJsonObject ?: return null
        // The return inside map leaves discover entirely, so one missing or unusable field makes
        // the whole result null.
        return listOf("template", "base", "addition").map { field -> options(json, field) ?: return null }
    }

    private fun options(json: JsonObject, field: String): ProductionIngredient? {
        val element: JsonElement = json.get(field) ?: return null
        val ingredient = Ingredient.CODEC.parse(ops, element).result().orElse(null) ?: return null
        if (ingredient.isEmpty) return null
        // Keeps only the non-empty listed items that the ingredient accepts; one untransferable
        // option rejects the whole ingredient, and with it the recipe.
        val options = ingredient.items.filter { !it.isEmpty && ingredient.test(it) }.map(codec::key).toSet()
        return options.takeIf { it.isNotEmpty() && it.all(codec::transferable) }?.let { ProductionIngredient(it) }
    }

    private fun assemble(recipe: SmithingRecipe, selected: List<ResourceKey>): ItemStack? {
        val input = SmithingRecipeInput(codec.stack(selected[0]), codec.stack(selected[1]), codec.stack(selected[2]))
        // A non-matching input and an empty assembled stack both give null.
        if (!recipe.matches(input, level)) return null
        return recipe.assemble(input, level.registryAccess()).takeIf { !it.isEmpty }
    }

    private fun output(stack: ItemStack) = ResourceStack(codec.key(stack), stack.count.toLong())
}
