/*
 * Wraps one ProductionPlanner whose limits are read from the server configuration when this object
 * is built, with defaults when the configuration spec is not loaded. plan can run an inspected
 * plan and log its trace, optimize passes a plan budget, and craftability hands out per-network
 * caches that plan through the same planner.
 */
package dev.caltalin.infrastructure.crafting

import com.mojang.logging.LogUtils
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.CraftabilityCache
import dev.caltalin.domain.crafting.CraftableCalculator
import dev.caltalin.domain.crafting.PlanningLimits
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.crafting.ReplenishmentSuggestion
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.domain.recipe.StableRecipeSelection
import dev.caltalin.infrastructure.config.NexusServerConfig
import java.util.UUID

/** The server's production planner, limited by the server configuration, with one craftability cache per network. */
class ServerPlanning {
    /**
     * limits() runs once here, so later configuration changes do not reach this planner.
     */
    private val planner = ProductionPlanner(StableRecipeSelection(), limits())
    /**
     * Caches are keyed by network id and are only added here, never removed.
     */
    private val caches = LinkedHashMap<UUID, CraftabilityCache>()

    fun plan(network: UUID, request: ResourceStack, available: Map<ResourceKey, Long>, catalog: RecipeCatalog): PlanningResult {
        // With diagnostics off, or no configuration loaded, the plain plan runs; otherwise inspect
        // returns the same kind of result together with its trace.
        if (!configured() || !NexusServerConfig.plannerDiagnostics.get()) return planner.plan(request, available, catalog)
        val inspection = planner.inspect(request, available, catalog)
        LogUtils.getLogger().info(
            "Nexus planner, network {}: {} x{} -> {} after {} candidates; recipes tried: {}{}",
            network, request.key.id, request.amount, inspection.result::class.simpleName, inspection.candidates,
            inspection.attemptedRecipes.joinToString { it.value }, if (inspection.traceTruncated) " (truncated)" else "",
        )
        return inspection.result
    }

    /**
     * The plan budget comes from the configuration when it is loaded, and is 64 otherwise.
     */
    fun optimize(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
        strategy: ProductionStrategy,
        parallelism: Map<ProductionCapabilityId, Int>,
    ): PlanningResult = planner.optimize(
        request, available, catalog, strategy, parallelism,
        if (configured()) NexusServerConfig.optimizationPlans.get() else 64,
    )

    /**
     * A network's cache is created on first request and then reused; its calculator and its
     * replenishment both plan through the shared planner.
     */
    fun craftability(network: UUID): CraftabilityCache = caches.getOrPut(network) {
        CraftabilityCache(
            calculator = CraftableCalculator(plan = planner::plan),
            replenishment = ReplenishmentSuggestion(plan = planner::plan),
        )
    }

    private companion object {
        fun configured(): Boolean = NexusServerConfig.spec.isLoaded

        fun limits(): PlanningLimits = if (!configured()) PlanningLimits() else PlanningLimits(
            NexusServerConfig.plannerDepth.get(),
            NexusServerConfig.plannerCandidates.get(),
            NexusServerConfig.plannerSteps.get(),
            NexusServerConfig.plannerOperations.get(),
            NexusServerConfig.plannerInputs.get(),
        )
    }
}
