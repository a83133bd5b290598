/*
 * Builds the sequence body that yields candidate plans for a request made with one fixed recipe.
 * It sizes the operations, rejects recipes with too many inputs and scales each input. Then, for
 * each way the planner resolves those inputs, it yields a copy of the inventory with this step
 * produced and the request acquired.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

import kotlin.sequences.SequenceScope

internal class RecipeProductionSearch(
    private val recipe: ProductionRecipe,
    private val planner: ProductionPlanner,
    private val request: ResourceStack,
    private val inventory: PlanningInventory,
    private val catalog: RecipeCatalog,
    private val path: List<ResourceKey>,
    private val budget: ProductionPlanner.SearchBudget,
) : suspend (SequenceScope<ProductionPlanner.Resolution>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionPlanner.Resolution>.() -> Unit = steps@{
        // Ceiling division: a request of 10 with 4 produced per operation gives 9/4+1 = 3
        // operations.
        val operations = (request.amount - 1) / recipe.outputs.getValue(request.key) + 1
        if (recipe.inputs.size > planner.limits.maxInputsPerRecipe) {
            ProductionPlanner.reject(PlanningProblem.LimitExceeded("inputs"))
        }
        budget.validatePlan(inventory.steps, operations)
        // multiplyExact throws ArithmeticException on overflow instead of wrapping the amount.
        val inputs = recipe.inputs.map { (key, amount) -> ResourceStack(key, Math.multiplyExact(amount, operations)) }
        for (resolved in planner.resolveInputs(inputs, 0, ProductionPlanner.Resolution(inventory, emptySet()), catalog, path, budget)) {
            // The inventory is copied so that adding this step leaves the resolved inventory
            // unchanged. The plan is checked again because resolving the inputs may have added
            // steps.
            val next = resolved.inventory.copy()
            budget.validatePlan(next.steps, operations)
            next.produce(ProductionStep(next.steps.size, recipe, operations, resolved.dependencies))
            yield(ProductionPlanner.Resolution(next, next.acquire(request.key, request.amount).dependencies))
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionPlanner.Resolution>) = body(scope)
}
