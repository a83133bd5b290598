package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.recipe.IndustrialRecipeTranslator
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.integration.vanilla.BrewingRecipes
import dev.caltalin.integration.vanilla.SmithingRecipes
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.crafting.RecipeManager
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import org.slf4j.LoggerFactory

/** World-scoped recipe catalogue, rebuilt when invalidated, when the recipe manager
changes, or when the cooking energy setting changes. */
class WorldRecipeCatalog {
    /**
     * Shared with other code in the module; invalidate() resets it together with the dirty flag,
     * so both go stale at the same moment.
     */
    internal val environmentFingerprint = RecipeEnvironmentFingerprint()

    /**
     * The recipe manager and energy value used by the last rebuild. refresh compares the manager
     * by identity, not equality, so any new manager instance forces a rebuild.
     */
    private var manager: RecipeManager? = null
    private var cost = -1L
    private var dirty = true
    private var entries: List<ProductionRecipeTemplate> = emptyList()
    private var physicalEntries: List<ProductionRecipeTemplate> = emptyList()
    private var byCapability: Map<ProductionCapabilityId, List<ProductionRecipeTemplate>> =
        emptyMap()

    /** Catalogue revision, incremented on each rebuild. */
    var revision: Long = 0
        private set

    /** Marks the catalogue stale and invalidates the environment fingerprint. */
    fun invalidate() {
        dirty = true
        environmentFingerprint.invalidate()
    }

    /**
     * Returns at once unless the catalogue is dirty, the manager instance has changed or the
     * energy setting differs. Until the first rebuild, recipes() returns an empty list.
     */
    fun refresh(server: MinecraftServer) {
        val energy = NexusServerConfig.vanillaCookingEnergy.get()
        if (!dirty && manager === server.recipeManager && cost == energy) return
        val started = System.nanoTime()
        val cache =
            RecipeIngredientCache.open(
                server,
                "vanilla",
                "energy=$energy/industry=1",
                VanillaRecipeTranslator::class.java,
                SmithingRecipes::class.java,
            )
        val level = server.overworld()
        val vanilla = VanillaRecipeTranslator(level, energy, cache)
        val smithing = SmithingRecipes(level, cache)
        // Sorting by id string gives the same entry order no matter how the recipe manager
        // iterates.
        val sources = server.recipeManager.recipes.sortedBy { it.id().toString() }
        val industrial = IndustrialRecipeTranslator(level, cache)
        entries =
            sources.mapNotNull { holder ->
                val recipe = holder.value()
                // Industrial recipes use their own translator. Other recipes try vanilla first and
                // fall back to smithing only when vanilla gives null; if both give null,
                // mapNotNull drops the recipe.
                if (recipe is IndustrialRecipe) {
                    industrial.translate(holder.id().toString(), recipe)
                } else {
                    vanilla.translate(holder) ?: smithing.translate(holder)
                }
            }
        // Counts only the first-pass translations, taken before component, trim and brewing
        // entries are appended. Only the log uses it.
        val supported = entries.size
        val componentTranslator = ComponentRecipeTranslator(level)
        val componentRecipes = sources.map(componentTranslator::translate)
        entries = entries + componentRecipes.flatten()
        entries = entries + sources.flatMap { smithing.trims(it) }
        entries = entries + BrewingRecipes(level).discover()
        // Physical entries stay out of entries and its logged size, but they still go into
        // byCapability, so recipes() returns them.
        physicalEntries =
            sources.mapNotNull(vanilla::physical)
        byCapability = (entries + physicalEntries).groupBy { it.capability }
        cache.save()
        // These fields are written only after a full build, so a translation that throws leaves
        // the catalogue due for a rebuild on the next refresh.
        manager = server.recipeManager
        cost = energy
        dirty = false
        // incrementExact throws on overflow instead of wrapping.
        revision = Math.incrementExact(revision)
        // The last figure is the sources minus the first-pass translations minus the sources with
        // component output. For example, 100 sources, 80 translated and 5 with components give 15.
        LoggerFactory.getLogger(WorldRecipeCatalog::class.java).info(
            "Nexus recipe catalogue revision {}: {} supported recipes, {} require a different adapter",
            revision,
            entries.size,
            sources.size - supported -
                componentRecipes.count { parts -> parts.isNotEmpty() },
        )
        // Elapsed nanoseconds are truncated to whole milliseconds.
        LoggerFactory.getLogger(WorldRecipeCatalog::class.java).info(
            "Nexus recipe discovery: {} cached ingredient sets reused in {} ms",
            cache.hits,
            (System.nanoTime() - started) / 1_000_000,
        )
    }

    /**
     * Sorting the capabilities by value fixes the output order. A capability with no entries adds
     * nothing, and an empty set gives an empty list.
     */
    fun recipes(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeTemplate> =
        capabilities
            .sortedBy { it.value }
            .flatMap { capability -> byCapability[capability] ?: emptyList() }

    companion object {
        /** On a server-wide datapack sync, invalidates the overworld catalogue and every level's terminal listing tags. */
        fun reload(event: OnDatapackSyncEvent) {
            // A non-null player means a sync to one player, so no reload happens for it.
            if (event.player != null) return
            val server = event.playerList.server
            // Only the overworld's catalogue is invalidated. Listing tags are reset in every
            // level.
            server.overworld().getData(NexusAttachments.recipesCatalog).invalidate()
            server.allLevels.forEach { level ->
                level.getData(NexusAttachments.terminalListings).invalidateTags()
            }
        }
    }
}
