/*
 * Builds production recipe templates from smithing transform and trim recipes for item keys that
 * carry components and whose item can be a smithing base. A changed catalogue revision makes
 * observe call reload, which clears all observed state and rebuilds sources and baseItems. Newly
 * eligible keys are queued in pending, and later calls drain their variant sequences into entries
 * a few steps per game tick. recipes() returns a copy of entries in insertion order.
 */
package dev.caltalin.integration.vanilla

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mojang.logging.LogUtils
import com.mojang.serialization.JsonOps
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.RegistryOps
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.SmithingRecipe
import net.minecraft.world.item.crafting.SmithingTransformRecipe
import net.minecraft.world.item.crafting.SmithingTrimRecipe

class ObservedSmithingRecipes(internal val level: ServerLevel) {
    internal val codec = ItemResourceCodec(level.registryAccess())
    /**
     * Starts at -1, so the first observe call reloads unless the revision passed in is itself -1.
     */
    private var sourceRevision = -1L
    internal var sources: List<Source> = emptyList()
    private var baseItems: Set<String> = emptySet()
    private val observed = linkedSetOf<ResourceKey>()
    private val entries = linkedMapOf<ProductionRecipeId, ProductionRecipeTemplate>()
    private val pending = ArrayDeque<ResourceKey>()
    /**
     * Holds the iterator of the base still being drained, so one base can span several ticks; it
     * is null when no base is in progress.
     */
    private var work: Iterator<ProductionRecipeTemplate>? = null
    private var lastTick = Long.MIN_VALUE
    private var limitReported = false
    /**
     * Goes up once per reload and once per newly stored recipe id; incrementExact throws rather
     * than wrapping.
     */
    var revision = 0L
        private set

    fun recipes(): List<ProductionRecipeTemplate> = entries.values.toList()

    fun observe(catalogueRevision: Long, keys: Set<ResourceKey>) {
        if (sourceRevision != catalogueRevision) reload(catalogueRevision)
        // Warns at most once per reload: when the base cap is full and an unseen eligible key
        // arrives, or when entries holds exactly MAX_RECIPES.
        if (!limitReported && (observed.size == MAX_BASES && keys.any { eligible(it) && it !in observed } || entries.size == MAX_RECIPES)) {
            LogUtils.getLogger().warn("Nexus observed smithing catalogue reached its bounded capacity ({} bases, {} recipes); further variants await a recipe reload", observed.size, entries.size)
            limitReported = true
        }
        // Sorting by id, then components, fixes which keys are admitted under the cap; with 510
        // bases observed, only the first 2 new eligible keys are taken.
        keys.asSequence().filter { eligible(it) && it !in observed }.sortedWith(compareBy(ResourceKey::id, ResourceKey::components)).take((MAX_BASES - observed.size).coerceAtLeast(0)).forEach { observed += it; pending += it }
        // Draining happens at most once per game tick, so further calls in the same tick only
        // queue keys.
        if (lastTick == level.gameTime || entries.size >= MAX_RECIPES) return
        lastTick = level.gameTime
        // Each step starts a base, stores one recipe or retires an exhausted iterator; the loop
        // stops early once nothing is pending.
        repeat(32) {
            if (entries.size >= MAX_RECIPES) return
            if (work == null && pending.isNotEmpty()) work = variants(pending.removeFirst()).iterator()
            val cursor = work ?: return
            if (!cursor.hasNext()) {
                work = null
                return@repeat
            }
            val recipe = cursor.next() ?: return@repeat
            // A duplicate id keeps the first template and does not bump revision.
            if (entries.putIfAbsent(recipe.id, recipe) == null) revision = Math.incrementExact(revision)
        }
    }

    private fun eligible(key: ResourceKey) = key.type == ResourceTypeId.ITEM && !key.components.isEmpty() && key.id in baseItems

    private fun reload(next: Long) {
        sourceRevision = next
        observed.clear()
        entries.clear()
        pending.clear()
        work = null
        lastTick = Long.MIN_VALUE
        limitReported = false
        val ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess())
        sources = level.recipeManager.recipes.sortedBy { it.id().toString() }.mapNotNull { holder ->
            val recipe = holder.value()
            // Exact class checks also leave out subclasses of these two recipe types.
            if (recipe::class.java != SmithingTransformRecipe::class.java && recipe::class.java != SmithingTrimRecipe::class.java) return@mapNotNull null
            // The template, base and addition ingredients are read back from the recipe's JSON
            // encoding; if any stage fails, the recipe is dropped.
            val json = Recipe.CODEC.encodeStart(ops, recipe).result().orElse(null)?.asJsonObject ?: return@mapNotNull null
            val id = holder.id().toString()
            val source = recipe as SmithingRecipe
            Source(id, source, reloadIngredient(ops, json, "template") ?: return@mapNotNull null, reloadIngredient(ops, json, "base") ?: return@mapNotNull null, reloadIngredient(ops, json, "addition") ?: return@mapNotNull null)
        }
        baseItems = sources.flatMapTo(linkedSetOf()) { source -> source.base.items.map { BuiltInRegistries.ITEM.getKey(it.item).toString() } }
        revision = Math.incrementExact(revision)
    }

    private fun variants(base: ResourceKey): Sequence<ProductionRecipeTemplate> = sequence(ObservedSmithingVariants(this, base))

    private fun reloadIngredient(operations: RegistryOps<JsonElement>, json: JsonObject, field: String): Ingredient? = Ingredient.CODEC.parse(operations, json.get(field)).result().orElse(null)

    internal data class Source(val id: String, val recipe: SmithingRecipe, val template: Ingredient, val base: Ingredient, val addition: Ingredient)

    companion object {
        private const val MAX_BASES = 512
        private const val MAX_RECIPES = 4096
    }
}
