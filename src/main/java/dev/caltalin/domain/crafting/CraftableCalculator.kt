/*
 * Finds how much of one resource a planner will accept, using a bounded number of planner calls.
 * The search starts just above the stock already on hand and doubles the probe until the planner
 * rejects one. It then bisects between the last accepted probe and the first rejected one.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

public class CraftableCalculator(private val maxProbes: Int = 32, private val plan: (ResourceStack, Map<ResourceKey, Long>, dev.caltalin.domain.recipe.RecipeCatalog) -> PlanningResult = ProductionPlanner()::plan) {
    init { require(maxProbes > 0) }

    /**
     * Finds how much of [key] can be obtained, up to [ceiling], by growing the probe until a plan
     * fails and then bisecting between the last success and the first failure.
     */
    public fun calculate(key: ResourceKey, ceiling: Long, available: Map<ResourceKey, Long>, catalog: dev.caltalin.domain.recipe.RecipeCatalog): CraftableQuantity {
        require(ceiling > 0)
        // Stock already on hand counts as obtainable without asking the planner, capped at
        // ceiling.
        var lower = minOf(available[key] ?: 0L, ceiling); require(lower >= 0)
        var upper: Long? = null
        var probe = if (lower == ceiling) ceiling else lower + 1
        repeat(maxProbes) {
            // Once the ceiling is reached, the search stops with exact false and no problem.
            if (lower == ceiling) return CraftableQuantity(lower, false)
            // LimitExceeded or QuantityOverflow ends the search with the current lower bound. Any
            // other rejection makes the probe the new upper bound.
            when (val result = plan(ResourceStack(key, probe), available, catalog)) {
                is PlanningResult.Planned -> lower = probe
                is PlanningResult.Rejected -> when (result.problem) {
                    is PlanningProblem.LimitExceeded, PlanningProblem.QuantityOverflow -> return CraftableQuantity(lower, false, result.problem)
                    else -> upper = probe
                }
            }
            // The result is exact only when success and failure are adjacent counts.
            if (upper?.minus(lower)?.let { it <= 1 } == true) return CraftableQuantity(lower, true)
            // With stock 3 and ceiling 100, probes run 4, 8, 16, 32, 64 and then 100. If 64 fails
            // after 32 succeeds, the next probe is 48.
            probe = when (val bound = upper) { null -> if (probe > ceiling / 2) ceiling else probe * 2; else -> lower + (bound - lower) / 2 }
        }
        // The probe budget ran out before the bounds met.
        return if (lower == ceiling) CraftableQuantity(lower, false) else CraftableQuantity(lower, false, PlanningProblem.LimitExceeded("craftable probes"))
    }
}
