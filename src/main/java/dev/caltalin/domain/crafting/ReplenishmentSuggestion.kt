/*
 * Picks one recipe input the caller already holds and searches for the extra amount of it that
 * lets the injected planner accept the request. The probe starts at the request amount and doubles
 * until a plan succeeds, then bisects between the bounds, using at most maxProbes planner runs.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.domain.recipe.RecipeInputs

/** Suggests how much of one available recipe input to add so that the request can be planned, searching with repeated planner runs. */
class ReplenishmentSuggestion(
    private val maxProbes: Int = 24,
    private val plan: (ResourceStack, Map<ResourceKey, Long>, RecipeCatalog) -> PlanningResult =
        ProductionPlanner()::plan,
) {
    init {
        require(maxProbes > 0)
    }

    fun suggest(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
    ): ResourceStack? {
        val reachable = RecipeInputs.reachable(request.key, catalog) ?: return null
        // Picks the reachable input with the largest held amount, excluding the requested
        // resource, with ties broken on type, id and components so the choice is deterministic.
        val target = available.keys
            .filter { it != request.key && it in reachable && available.getValue(it) > 0L }
            .sortedWith(
                compareByDescending<ResourceKey> { available.getValue(it) }
                    .thenBy { it.type.value }
                    .thenBy { it.id }
                    .thenBy { it.components },
            )
            .firstOrNull() ?: return null
        val initial = available.getValue(target)
        var low = 0L
        var high: Long? = null
        // Caps the first probe so initial + amount cannot overflow; for example, a request of 10
        // with 5 held probes a total of 15.
        var amount = minOf(request.amount, Long.MAX_VALUE - initial)
        if (amount <= 0L) return null

        // Doubles the probe until the planner accepts it, then bisects between the bounds.
        repeat(maxProbes) {
            val scenario = available + (target to initial + amount)
            when (val result = plan(request, scenario, catalog)) {
                is PlanningResult.Planned -> high = amount
                is PlanningResult.Rejected -> when (result.problem) {
                    is PlanningProblem.LimitExceeded, PlanningProblem.QuantityOverflow -> return high?.let {
                        ResourceStack(target, it)
                    }
                    else -> low = amount
                }
            }
            val lower = high
            if (lower != null) {
                // Once the bounds are adjacent, high is the answer; for example, low 4 and high 5
                // returns 5.
                if (lower - low <= 1L) return ResourceStack(target, lower)
                amount = low + (lower - low) / 2L
            } else {
                if (amount > (Long.MAX_VALUE - initial) / 2L) return null
                amount *= 2L
            }
        }
        return high?.let { ResourceStack(target, it) }
    }
}
