/*
 * Plans how to make a requested resource stack from stock and catalog recipes by lazily listing
 * resolutions, each built by a search object that is handed the planner and wrapped in a sequence.
 * plan and inspect keep the first resolution, while optimize walks up to maximumPlans resolutions
 * and keeps the one PlanPreference ranks best. One SearchBudget is passed through every search
 * call of a request. It counts candidates, can record tried recipe ids and holds the fallback
 * failure. Limit breaches unwind as a PlanningRejection, which only search and optimize catch and
 * turn into Rejected results.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.domain.recipe.RecipeSelectionPolicy
import dev.caltalin.domain.recipe.StableRecipeSelection

public class ProductionPlanner(
    internal val policy: RecipeSelectionPolicy = StableRecipeSelection(),
    internal val limits: PlanningLimits = PlanningLimits(),
) {
    /**
     * Tracing is off here. If no resolution appears, the result is budget.failure, which starts as
     * MissingResource for the whole request amount unless the search replaces it.
     */
    public fun plan(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
    ): PlanningResult =
        search(
            request = request,
            available = available,
            catalog = catalog,
            budget = SearchBudget(limits, PlanningProblem.MissingResource(request.key, request.amount), trace = false),
        )

    public fun inspect(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
    ): PlanningInspection {
        // The budget is read after search returns, so its counters and the recorded recipe ids
        // cover the whole search, even one that ended in a rejection.
        val budget = SearchBudget(limits, PlanningProblem.MissingResource(request.key, request.amount), trace = true)
        val result = search(request, available, catalog, budget)
        return PlanningInspection(
            result,
            budget.candidates,
            budget.attemptedRecipes,
            budget.traceTruncated,
        )
    }

    public fun optimize(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
        strategy: ProductionStrategy,
        parallelism: Map<ProductionCapabilityId, Int> = emptyMap(),
        maximumPlans: Int = 64,
    ): PlanningResult {
        // Values outside 1..512 throw IllegalArgumentException before any search starts.
        require(maximumPlans in 1..512)
        // BALANCED falls back to the first-resolution search, so parallelism and maximumPlans are
        // ignored.
        if (strategy == ProductionStrategy.BALANCED) return plan(request, available, catalog)
        val budget = SearchBudget(limits, PlanningProblem.MissingResource(request.key, request.amount), trace = false)
        val preference = PlanPreference(strategy, available, parallelism)
        var best: CraftPlan? = null
        var explored = 0
        try {
            for (resolved in resolve(request, PlanningInventory(available), catalog, emptyList(), budget)) {
                val plan = CraftPlan(request, ProductionBatches.compact(resolved.inventory.steps), resolved.inventory.reservations)
                // Only a strictly better comparison replaces best, so on ties the earlier
                // resolution wins.
                if (best == null || preference.compare(plan, best!!) < 0) best = plan
                // Reaching the cap returns at once with the second Planned argument set to true,
                // the same as when a rejection cuts the listing short after a plan was found.
                if (++explored == maximumPlans) return PlanningResult.Planned(best!!, true)
            }
        } catch (rejected: PlanningRejection) {
            // A rejection thrown mid-listing, such as the candidate limit, still returns the best
            // plan found so far. Only when no plan exists does the rejection's problem surface.
            return best?.let { PlanningResult.Planned(it, true) } ?: PlanningResult.Rejected(rejected.problem)
        }
        // The listing ran out on its own, so any best plan is returned with the default flag.
        return best?.let { PlanningResult.Planned(it) } ?: PlanningResult.Rejected(budget.failure)
    }

    private fun search(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        catalog: RecipeCatalog,
        budget: SearchBudget,
    ): PlanningResult = try {
        // The sequence is lazy, so firstOrNull stops the search after the first resolution.
        // Rejections thrown while it is being built land in the catch below.
        resolve(request, PlanningInventory(available), catalog, emptyList(), budget)
            .firstOrNull()
            ?.let { resolved ->
                PlanningResult.Planned(
                    CraftPlan(request, ProductionBatches.compact(resolved.inventory.steps), resolved.inventory.reservations),
                )
            } ?: PlanningResult.Rejected(budget.failure)
    } catch (rejected: PlanningRejection) {
        PlanningResult.Rejected(rejected.problem)
    }

    /**
     * path holds the keys already being resolved along the current branch, and mixedDepth starts
     * at 0 for a top-level request.
     */
    internal fun resolve(
        request: ResourceStack,
        original: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
        mixedDepth: Int = 0,
    ): Sequence<Resolution> =
        sequence(RequestResolutionSearch(original, request, path, budget, this, catalog, mixedDepth))

    internal fun produceTemplate(
        request: ResourceStack,
        template: ProductionRecipeTemplate,
        inventory: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> =
        sequence(TemplateProductionSearch(template, this, inventory, request, catalog, path, budget))

    internal fun resolveIngredients(
        template: ProductionRecipeTemplate,
        index: Int,
        selected: List<ResourceKey>,
        previous: Resolution,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
        operations: Long,
    ): Sequence<IngredientSelection> =
        sequence(
            IngredientSelectionSearch(
                index, template, selected, previous, budget, this, operations, catalog, path,
            ),
        )

    internal fun produce(
        request: ResourceStack,
        recipe: ProductionRecipe,
        inventory: PlanningInventory,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> =
        sequence(RecipeProductionSearch(recipe, this, request, inventory, catalog, path, budget))

    internal fun resolveInputs(
        inputs: List<ResourceStack>,
        index: Int,
        previous: Resolution,
        catalog: RecipeCatalog,
        path: List<ResourceKey>,
        budget: SearchBudget,
    ): Sequence<Resolution> =
        sequence(InputResolutionSearch(index, inputs, previous, this, catalog, path, budget))

    // Number of operations the stock on hand already covers, never above ceiling.
    internal fun stockedOperations(recipe: ProductionRecipeOffer, inventory: PlanningInventory, ceiling: Long): Long =
        when (recipe) {
            is ProductionRecipe ->
                recipe.inputs.minOfOrNull { (key, amount) -> inventory.available(key) / amount } ?: ceiling
            is ProductionRecipeTemplate ->
                recipe.ingredients.minOfOrNull { ingredient ->
                    ingredient.options.fold(0L) { total, key ->
                        val operations = (inventory.available(key) / ingredient.amount).coerceAtMost(ceiling)
                        // Adding at most ceiling - total keeps the running sum at or below ceiling
                        // without overflow. For example, with ceiling 10 and two options each
                        // covering 6 and 7 operations, the sum is 6 and then 6 + min(4, 7) = 10.
                        total + minOf(ceiling - total, operations)
                    }
                } ?: ceiling
        }.coerceAtMost(ceiling)

    public companion object {
        // It returns Nothing, so callers can use it as an expression. It always throws, and search
        // or optimize turns the throw into a Rejected result.
        internal fun reject(problem: PlanningProblem): Nothing = throw PlanningRejection(problem)
    }

    /**
     * This is mutable state for one planning call. Nothing resets it, so each public entry point
     * creates a fresh one.
     */
    internal class SearchBudget(
        private val limits: PlanningLimits,
        var failure: PlanningProblem,
        trace: Boolean,
    ) {
        var candidates: Int = 0
            private set
        private val recordedRecipes = if (trace) mutableListOf<ProductionRecipeId>() else null
        var traceTruncated: Boolean = false
            private set
        val attemptedRecipes: List<ProductionRecipeId> get() = recordedRecipes ?: emptyList()

        fun visitCandidate(recipe: ProductionRecipeId? = null) {
            // The check runs before the increment, so exactly maxCandidates visits succeed and the
            // next one throws.
            if (candidates >= limits.maxCandidates) reject(PlanningProblem.LimitExceeded("candidates"))
            candidates += 1
            recipe?.let { id ->
                val trace = recordedRecipes ?: return
                // At most 64 ids are kept. Later ids only set traceTruncated, and visits without a
                // recipe id are counted but never recorded.
                if (trace.size < 64) trace += id else traceTruncated = true
            }
        }

        fun validatePlan(steps: List<ProductionStep>, operations: Long) {
            // A plan that already holds maxSteps - 1 steps still passes. One at maxSteps is
            // rejected.
            if (steps.size >= limits.maxSteps) reject(PlanningProblem.LimitExceeded("steps"))
            // Every addition is overflow-checked.
            val planned = steps.fold(0L) { total, step -> Math.addExact(total, step.operations) }
            // Subtracting instead of adding avoids overflow. With maxOperations 100 and 90
            // planned, 10 more operations pass but 11 are rejected.
            if (operations > limits.maxOperations - planned) reject(PlanningProblem.LimitExceeded("operations"))
        }
    }

    /**
     * There is no message or cause, and suppression and stack-trace capture are turned off, so
     * throwing it only unwinds the search.
     */
    private class PlanningRejection(val problem: PlanningProblem) : RuntimeException(
        null,
        null,
        false,
        false,
    )

    /**
     * This holds the inventory after a batch of a template, the operations still unplaced and the
     * dependency indices gathered so far.
     */
    internal data class TemplateBatch(
        val inventory: PlanningInventory,
        val remaining: Long,
        val dependencies: Set<Int>,
    )

    /**
     * These are the keys picked for each template ingredient, together with the resolution reached
     * after picking them.
     */
    internal data class IngredientSelection(
        val keys: List<ResourceKey>,
        val resolution: Resolution,
    )

    /**
     * This is one outcome of a search: the inventory state it leaves, with the dependency indices
     * it relies on.
     */
    internal data class Resolution(
        val inventory: PlanningInventory,
        val dependencies: Set<Int>,
    )
}
