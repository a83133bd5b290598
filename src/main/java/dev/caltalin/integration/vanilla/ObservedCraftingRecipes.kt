/*
 * Collects item stacks that carry components and are damaged, dyeable or shulker boxes, and
 * expands each one into production recipe templates built from the repair, armor-dye and
 * shulker-coloring crafting recipes. When the catalogue revision changes, observe first reloads
 * its sources and clears everything. It then queues new bases and, at most once per game tick,
 * advances the lazy variant sequences into entries. revision rises on each reload and each new
 * recipe, so callers can spot changes.
 */
package dev.caltalin.integration.vanilla

import com.mojang.logging.LogUtils
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.ItemTags
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.ArmorDyeRecipe
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.RepairItemRecipe
import net.minecraft.world.item.crafting.ShulkerBoxColoring
import net.minecraft.world.level.block.ShulkerBoxBlock

class ObservedCraftingRecipes(internal val level: ServerLevel) {
    internal val codec = ItemResourceCodec(level.registryAccess())
    internal val observed = linkedMapOf<ResourceKey, ItemStack>()
    private val entries = linkedMapOf<ProductionRecipeId, ProductionRecipeTemplate>()
    private val pending = ArrayDeque<ResourceKey>()
    /**
     * Keys of every DyeItem in the item registry, built once when the object is created.
     */
    internal val dyes = BuiltInRegistries.ITEM.filterIsInstance<DyeItem>().map { codec.key(ItemStack(it)) }
    internal var sources = emptyList<Source>()
    private var work: Iterator<ProductionRecipeTemplate>? = null
    private var sourceRevision = -1L
    private var lastTick = Long.MIN_VALUE
    private var limitReported = false
    var revision = 0L; private set

    fun recipes(): List<ProductionRecipeTemplate> = entries.values.toList()

    fun observe(catalogueRevision: Long, keys: Set<ResourceKey>) {
        if (sourceRevision != catalogueRevision) reload(catalogueRevision)
        // Sorting by id and then components gives the same queue order whatever order the set
        // iterates in.
        for (key in keys.asSequence().filter {
            it.type == ResourceTypeId.ITEM &&
                it.components.isNotEmpty() &&
                it !in observed &&
                codec.transferable(it)
        }.sortedWith(compareBy(ResourceKey::id, ResourceKey::components))) {
            val stack = codec.stack(key)
            // Only stacks that are damaged, dyeable or shulker-box block items become bases; all
            // others are skipped.
            if (!stack.isDamaged &&
                !stack.`is`(ItemTags.DYEABLE) &&
                (stack.item as? BlockItem)?.block !is ShulkerBoxBlock
            ) continue
            if (observed.size < MAX_BASES) {
                observed[key] = stack
                pending += key
            } else reportLimit()
        }
        // Later calls in the same game tick skip expansion; reload resets lastTick so expansion
        // can run again right away.
        if (lastTick == level.gameTime) return
        lastTick = level.gameTime
        // Expand at most 32 pending variants per game tick.
        repeat(32) {
            if (entries.size >= MAX_RECIPES) {
                reportLimit()
                return
            }
            // work holds the sequence currently being consumed; if there is none, the next pending
            // base starts one, and an empty queue ends this tick.
            val active = work ?: pending.removeFirstOrNull()?.let(::variants)?.iterator()?.also { work = it } ?: return
            // An exhausted iterator costs a step without adding a recipe, and a null element adds
            // nothing. Duplicate ids are kept out by putIfAbsent and leave revision unchanged.
            if (!active.hasNext()) {
                work = null
            } else active.next()?.let { recipe ->
                if (entries.putIfAbsent(recipe.id, recipe) == null) revision = Math.incrementExact(revision)
            }
        }
    }

    private fun reload(next: Long) {
        sourceRevision = next
        // All bases and recipes are dropped, so they only come back through later observe calls.
        observed.clear(); entries.clear(); pending.clear(); work = null
        lastTick = Long.MIN_VALUE; limitReported = false
        sources = level.recipeManager.recipes
            .sortedBy { it.id().toString() }
            .mapNotNull { holder ->
                val value = holder.value()
                // Exact class equality leaves out subclasses of these recipe types.
                if (value.javaClass == RepairItemRecipe::class.java ||
                    value.javaClass == ArmorDyeRecipe::class.java ||
                    value.javaClass == ShulkerBoxColoring::class.java
                ) Source(holder.id().toString(), value as CraftingRecipe) else null
            }
        revision = Math.incrementExact(revision)
    }

    private fun variants(base: ResourceKey): Sequence<ProductionRecipeTemplate> =
        sequence(ObservedCraftingVariants(this, base))

    private fun reportLimit() {
        // Logs the warning once per reload, however often the caps are hit.
        if (limitReported) return
        limitReported = true
        LogUtils.getLogger().warn(
            "Nexus observed crafting catalogue reached its bounded capacity ({} bases, {} recipes); further variants await a recipe reload",
            observed.size,
            entries.size,
        )
    }

    internal data class Source(val id: String, val recipe: CraftingRecipe)

    companion object {
        /**
         * Caps on stored bases and on stored recipes.
         */
        private const val MAX_BASES = 512
        private const val MAX_RECIPES = 4096
    }
}
