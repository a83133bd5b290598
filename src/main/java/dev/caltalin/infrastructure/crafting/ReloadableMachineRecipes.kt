/*
 * Caches one map of integration recipes for the bound server and the current configuration text,
 * and counts invalidations so callers can notice changes. Every read through revision, discover or
 * recipe first compares the configuration text, and the map is built lazily in recipes.
 * Invalidation only clears the map and increments the counter; nothing is loaded until the next
 * read.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import org.slf4j.LoggerFactory

/**
 * Recipes an integration reads from the running server, loaded on first use after [bind] and dropped on a
 * datapack reload, on [close], or when the [configuration] text changes. [revision] moves with every change.
 */
class ReloadableMachineRecipes(
    private val configuration: () -> String = { "" },
    private val origin: (MinecraftServer) -> List<ProductionRecipeTemplate>,
) : NexusRecipeSource {
    private var server: MinecraftServer? = null
    // Starts as null, so the first configuration check always invalidates.
    private var configured: String? = null
    private var loaded: Map<ProductionRecipeId, ProductionRecipeTemplate>? = null
    private var changes = 0L

    // Reading the revision can itself increase it, when the configuration text has changed since
    // the last check.
    override val revision: Long
        get() {
            checkConfiguration()
            return changes
        }

    override fun discover(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeOffer> =
        recipes().values.filter { it.capability in capabilities }

    fun recipe(id: ProductionRecipeId): ProductionRecipeTemplate? = recipes()[id]

    fun reload(event: OnDatapackSyncEvent) {
        // A sync for one joining player does not change the recipes.
        if (event.player == null) invalidate()
    }

    fun bind(server: MinecraftServer) {
        this.server = server
        invalidate()
    }

    fun close() {
        server = null
        invalidate()
    }

    private fun invalidate() {
        loaded = null
        changes++
    }

    private fun checkConfiguration() {
        // A configuration supplier that throws a RuntimeException counts as empty text.
        val current = try {
            configuration()
        } catch (_: RuntimeException) {
            ""
        }
        if (current != configured) {
            configured = current
            invalidate()
        }
    }

    private fun recipes(): Map<ProductionRecipeId, ProductionRecipeTemplate> {
        checkConfiguration()
        loaded?.let { return it }
        // While no server is bound, the empty result is not stored, so the first read after bind
        // loads for real.
        val bound = server ?: return emptyMap()
        // A failing origin is logged, and an empty map is then cached until the next invalidation,
        // so the load is not retried on every read.
        val recipes = try {
            origin(bound)
        } catch (failure: RuntimeException) {
            LoggerFactory.getLogger(ReloadableMachineRecipes::class.java).error("Integration recipes could not be loaded", failure)
            emptyList()
        }
        // The LinkedHashMap keeps the origin's order; if two templates share an id, the later one
        // wins.
        return recipes.associateByTo(LinkedHashMap(), ProductionRecipeTemplate::id).also { loaded = it }
    }
}
