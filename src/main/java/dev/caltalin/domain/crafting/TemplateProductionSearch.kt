/*
 * Builds the sequence body that yields candidate plans for a request made with an option-based
 * recipe template. The operations are sized from the template's advertised output, and the planner
 * picks one option per ingredient. Each picked selection is fixed into a concrete recipe, which is
 * used only if it still produces exactly the advertised amount. A copy of the inventory with that
 * step produced and the request acquired is then yielded.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

import kotlin.sequences.SequenceScope

internal class TemplateProductionSearch(
    private val template: ProductionRecipeTemplate,
    private val planner: ProductionPlanner,
    private val inventory: PlanningInventory,
    private val request: ResourceStack,
    private val catalog: RecipeCatalog,
    private val path: List<ResourceKey>,
    private val budget: ProductionPlanner.SearchBudget,
) : suspend (SequenceScope<ProductionPlanner.Resolution>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionPlanner.Resolution>.() -> Unit = steps@{
        val produced = template.outputs.getValue(request.key)
        // Ceiling division: a request of 10 with 4 produced per operation gives 9/4+1 = 3
        // operations.
        val operations = (request.amount - 1) / produced + 1
        if (template.ingredients.size > planner.limits.maxInputsPerRecipe) {
            ProductionPlanner.reject(PlanningProblem.LimitExceeded("inputs"))
        }
        budget.validatePlan(inventory.steps, operations)
        val start = ProductionPlanner.Resolution(inventory, emptySet())
        // Each selection holds the chosen keys in ingredient order and its resolution.
        // template.resolve returns null for a choice that is not offered or that yields no
        // outputs, and such choices are skipped.
        for (selection in planner.resolveIngredients(template, 0, emptyList(), start, catalog, path, budget, operations)) {
            // A choice whose live outputs differ from the advertised ones would not cover the request as planned.
            val recipe = template.resolve(selection.keys)?.takeIf { it.outputs[request.key] == produced } ?: continue
            // The inventory is copied so that adding this step leaves the selection's inventory
            // unchanged. The plan is checked again because resolving the ingredients may have
            // added steps.
            val next = selection.resolution.inventory.copy()
            budget.validatePlan(next.steps, operations)
            next.produce(ProductionStep(next.steps.size, recipe, operations, selection.resolution.dependencies))
            yield(ProductionPlanner.Resolution(next, next.acquire(request.key, request.amount).dependencies))
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionPlanner.Resolution>) = body(scope)
}
