/*
 * Converts vanilla recipe holders into ProductionRecipeTemplate objects for shaped and shapeless
 * crafting, the four cooking types and stonecutting, and also builds a separate physical variant
 * for furnace-style cooking. Each builder gathers its ingredient options through ingredients(),
 * which uses the optional cache keyed by template id. Each builder then rejects the recipe if its
 * result is empty or the codec says it is not transferable. The template's resolve lambda turns
 * the selected resources back into ItemStacks and reruns the vanilla matches and assemble calls.
 * It returns outputs only when the assembled stack equals the advertised result.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.integration.vanilla.VanillaProduction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.AbstractCookingRecipe
import net.minecraft.world.item.crafting.BlastingRecipe
import net.minecraft.world.item.crafting.CampfireCookingRecipe
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.item.crafting.ShapedRecipe
import net.minecraft.world.item.crafting.ShapelessRecipe
import net.minecraft.world.item.crafting.SingleRecipeInput
import net.minecraft.world.item.crafting.SmeltingRecipe
import net.minecraft.world.item.crafting.SmokingRecipe
import net.minecraft.world.item.crafting.StonecutterRecipe

/**
 * cookingEnergy is the default energy per tick for cooking templates; physical() overrides it with
 * zero.
 */
class VanillaRecipeTranslator(
    private val level: ServerLevel,
    private val cookingEnergy: Long,
    private val cache: RecipeIngredientCache? = null
) {
    /**
     * Built from the level's registry access; every key, stack and transferability check in this
     * class goes through it.
     */
    private val codec = ItemResourceCodec(level.registryAccess())

    /**
     * Shaped and shapeless recipes are tested with is, so their subclasses are still accepted. Any
     * unsupported type, or any recipe a builder rejects, yields null.
     */
    fun translate(holder: RecipeHolder<*>): ProductionRecipeTemplate? {
        val recipe = holder.value()
        // Non-crafting recipes are matched by exact class, so subclasses are not translated.
        return when {
            recipe is ShapedRecipe -> crafting(holder.id().toString(), recipe)
            recipe is ShapelessRecipe -> crafting(holder.id().toString(), recipe)
            recipe.javaClass == SmeltingRecipe::class.java -> cooking(holder.id().toString(), recipe as AbstractCookingRecipe, VanillaProduction.SMELTING)
            recipe.javaClass == BlastingRecipe::class.java -> cooking(holder.id().toString(), recipe as AbstractCookingRecipe, VanillaProduction.BLASTING)
            recipe.javaClass == SmokingRecipe::class.java -> cooking(holder.id().toString(), recipe as AbstractCookingRecipe, VanillaProduction.SMOKING)
            recipe.javaClass == CampfireCookingRecipe::class.java -> cooking(holder.id().toString(), recipe as AbstractCookingRecipe, VanillaProduction.CAMPFIRE)
            recipe.javaClass == StonecutterRecipe::class.java -> stonecutting(holder.id().toString(), recipe as StonecutterRecipe)
            else -> null
        }
    }

    /**
     * Only smelting, blasting and smoking have a physical form, so campfire, stonecutting and
     * crafting recipes return null.
     */
    fun physical(holder: RecipeHolder<*>): ProductionRecipeTemplate? {
        val capability = when (holder.value().javaClass) {
            SmeltingRecipe::class.java -> VanillaProduction.PHYSICAL_SMELTING
            BlastingRecipe::class.java -> VanillaProduction.PHYSICAL_BLASTING
            SmokingRecipe::class.java -> VanillaProduction.PHYSICAL_SMOKING
            else -> return null
        }
        val recipe = holder.value() as AbstractCookingRecipe
        // A holder id of minecraft:iron_ingot becomes nexus_storage:physical/minecraft/iron_ingot.
        // This keeps the physical template's id, and its cache key, apart from the one translate()
        // builds.
        val id = "nexus_storage:physical/${holder.id().namespace}/${holder.id().path}"
        // The predicate makes resolve succeed only when the recipe manager's own pick for that
        // input, within this recipe type, is this very holder. So when two recipes accept the same
        // item, only the one vanilla would choose produces output.
        return cooking(id, recipe, capability, energy = 0L) { input ->
            @Suppress("UNCHECKED_CAST")
            val type = recipe.type as RecipeType<AbstractCookingRecipe>
            level.recipeManager.getRecipeFor(type, input, level)
                .map { it.id() == holder.id() }
                .orElse(false)
        }
    }

    /**
     * Empty ingredients, or ones with no items, give null. The listed stacks are kept only if the
     * ingredient still tests true for them, and the set removes duplicate keys. A single
     * untransferable option rejects the whole ingredient, not just that option.
     */
    private fun ingredient(ingredient: Ingredient): ProductionIngredient? {
        if (ingredient.isEmpty || ingredient.hasNoItems()) return null
        val options = ingredient.items
            .filter { !it.isEmpty && ingredient.test(it) }
            .map(codec::key)
            .toSet()
        return options.takeIf { it.isNotEmpty() && it.all(codec::transferable) }
            ?.let { ProductionIngredient(it) }
    }

    private fun output(stack: ItemStack): ResourceStack =
        ResourceStack(codec.key(stack), stack.count.toLong())

    /**
     * Exactly one ingredient is required: singleOrNull gives null for zero or several, and a
     * rejected ingredient also gives null.
     */
    private fun stonecutting(id: String, recipe: StonecutterRecipe): ProductionRecipeTemplate? {
        val inputs = ingredients(id) {
            recipe.ingredients.singleOrNull()?.let { ingredient(it)?.let { option -> listOf(option) } }
        } ?: return null
        val result = recipe.getResultItem(level.registryAccess())
        if (result.isEmpty || !codec.transferable(codec.key(result))) return null
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = VanillaProduction.STONECUTTING,
            ingredients = inputs,
            outputs = listOf(output(result)),
            resolve = { selections ->
                val input = SingleRecipeInput(codec.stack(selections.single()))
                if (!recipe.matches(input, level)) return@ProductionRecipeTemplate null
                val assembled = recipe.assemble(input, level.registryAccess())
                assembled.takeIf { ItemStack.matches(it, result) }?.let(::output)?.let { listOf(it) }
            }
        )
    }

    /**
     * Recipes needing more than a 3x3 grid are rejected. Gaps in shaped recipes are empty
     * Ingredients, so occupiedSlots keeps only the filled indices. The ingredient list follows
     * that order, which is why selections[index] goes back to slot occupiedSlots[index].
     */
    private fun crafting(id: String, recipe: CraftingRecipe): ProductionRecipeTemplate? {
        if (!recipe.canCraftInDimensions(3, 3)) return null
        val slots = recipe.ingredients
        val occupiedSlots = slots.indices.filter { !slots[it].isEmpty }
        if (occupiedSlots.isEmpty()) return null
        val inputs = ingredients(id) {
            // Any unusable slot ends discovery with null through the labelled return, so the
            // recipe is not translated.
            occupiedSlots.map { slot -> ingredient(slots[slot]) ?: return@ingredients null }
        } ?: return null
        val result = recipe.getResultItem(level.registryAccess())
        if (result.isEmpty || !codec.transferable(codec.key(result))) return null
        // Shapeless recipes are laid out row by row in a grid at most three wide.
        val width = if (recipe is ShapedRecipe) recipe.width else minOf(3, slots.size)
        // For a shapeless recipe with 4 ingredients, width is 3 and height is (4 + 2) / 3 = 2,
        // giving a 6-cell grid with two empty cells at the end.
        val height = if (recipe is ShapedRecipe) recipe.height else (slots.size + width - 1) / width
        // A shapeless recipe with 10 ingredients gives height 4 and is rejected here. So does any
        // ingredient list longer than the grid.
        if (width !in 1..3 || height !in 1..3 || slots.size > width * height) return null
        // Resolve places the selections into an empty grid and checks the result. It emits the
        // assembled stack plus every non-empty remainder, so it can return more stacks than the
        // single advertised output.
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = VanillaProduction.CRAFTING,
            ingredients = inputs,
            outputs = listOf(output(result)),
            durationTicks = 1,
            resolve = { selections ->
                val grid = MutableList(width * height) { ItemStack.EMPTY }
                occupiedSlots.forEachIndexed { index, slot -> grid[slot] = codec.stack(selections[index]) }
                val input = CraftingInput.of(width, height, grid)
                val assembled = recipe.assemble(input, level.registryAccess())
                if (!recipe.matches(input, level) || !ItemStack.matches(result, assembled)) return@ProductionRecipeTemplate null
                val remainders = recipe.getRemainingItems(input)
                (listOf(assembled) + remainders).filter { !it.isEmpty }.map(::output)
            }
        )
    }

    /**
     * The extra singleOrNull on the discovered list also guards against a cached list that does
     * not hold exactly one ingredient. Duration comes from the recipe's cookingTime. In resolve,
     * the machine predicate runs before the vanilla matches check, and by default it accepts every
     * input.
     */
    private fun cooking(
        id: String,
        recipe: AbstractCookingRecipe,
        capability: ProductionCapabilityId,
        energy: Long = cookingEnergy,
        selectedByMachine: (SingleRecipeInput) -> Boolean = { true }
    ): ProductionRecipeTemplate? {
        val inputs = ingredients(id) {
            recipe.ingredients.singleOrNull()?.let { ingredient(it)?.let { option -> listOf(option) } }
        }?.singleOrNull() ?: return null
        val result = recipe.getResultItem(level.registryAccess())
        if (result.isEmpty || !codec.transferable(codec.key(result))) return null
        return ProductionRecipeTemplate(
            id = ProductionRecipeId(id),
            capability = capability,
            ingredients = listOf(inputs),
            outputs = listOf(output(result)),
            durationTicks = recipe.cookingTime,
            energyPerTick = energy,
            resolve = { selections ->
                val input = SingleRecipeInput(codec.stack(selections.single()))
                val assembled = recipe.assemble(input, level.registryAccess())
                if (!selectedByMachine(input)) return@ProductionRecipeTemplate null
                if (!recipe.matches(input, level) || !ItemStack.matches(result, assembled)) return@ProductionRecipeTemplate null
                listOf(output(assembled))
            }
        )
    }

    /**
     * Without a cache, discover runs on every call. With a cache, the template id and discover are
     * handed to the cache, so physical and translated variants of the same recipe use different
     * keys.
     */
    private fun ingredients(
        id: String,
        discover: () -> List<ProductionIngredient>?
    ): List<ProductionIngredient>? = if (cache == null) discover() else cache.ingredients(id, discover)
}
