/*
 * Resolves a list of input stacks one after another, lazily producing every combination of the
 * alternatives the planner offers for each. At each index it resolves that input against the
 * inventory left by the earlier inputs and merges dependencies. It then re-yields what
 * planner.resolveInputs produces for the next index, and past the end it yields the accumulated
 * resolution.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

import kotlin.sequences.SequenceScope

internal class InputResolutionSearch(
    private val index: Int,
    private val inputs: List<ResourceStack>,
    private val previous: ProductionPlanner.Resolution,
    private val planner: ProductionPlanner,
    private val catalog: RecipeCatalog,
    private val path: List<ResourceKey>,
    private val budget: ProductionPlanner.SearchBudget,
) : suspend (SequenceScope<ProductionPlanner.Resolution>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionPlanner.Resolution>.() -> Unit = steps@{
        // An empty input list yields previous unchanged.
        if (index == inputs.size) {
            yield(previous)
            return@steps
        }
        planner.resolve(inputs[index], previous.inventory, catalog, path, budget).forEach { result: ProductionPlanner.Resolution ->
            val next = result.copy(
                dependencies = previous.dependencies + result.dependencies,
            )
            // The previous dependencies come first, while inventory comes from the result alone.
            yieldAll(planner.resolveInputs(inputs, index + 1, next, catalog, path, budget))
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionPlanner.Resolution>) = body(scope)
}
