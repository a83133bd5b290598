/*
 * Lazily enumerates, depth first, every combination of one option per recipe ingredient as a
 * sequence of selections. Each instance handles one ingredient index. It resolves each option of
 * that ingredient through the planner, then re-yields what planner.resolveIngredients produces for
 * index + 1 with the updated resolution. Inventory passes forward from one ingredient to the next,
 * and one budget is shared across the whole search.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

import kotlin.sequences.SequenceScope

internal class IngredientSelectionSearch(
    private val index: Int,
    private val template: ProductionRecipeTemplate,
    private val selected: List<ResourceKey>,
    private val previous: ProductionPlanner.Resolution,
    private val budget: ProductionPlanner.SearchBudget,
    private val planner: ProductionPlanner,
    private val operations: Long,
    private val catalog: RecipeCatalog,
    private val path: List<ResourceKey>,
) : suspend (SequenceScope<ProductionPlanner.IngredientSelection>) -> Unit {
    // SequenceScope restricts suspension, so its calls have to run inside an extension lambda on the scope.
    private val body: suspend SequenceScope<ProductionPlanner.IngredientSelection>.() -> Unit = steps@{
        // Past the last ingredient, selected holds one key per ingredient in order, so it is
        // emitted with the resolution built so far; with no ingredients and index 0, this yields
        // one empty selection.
        if (index == template.ingredients.size) {
            yield(ProductionPlanner.IngredientSelection(selected, previous))
            return@steps
        }
        val ingredient = template.ingredients[index]
        // The sort order decides which combinations come first in the lazy sequence, and the
        // availability comparator is built from previous.
        val options = ingredient.options.sortedWith(
            IngredientComponentsOrder(
                IngredientIdOrder(
                    IngredientTypeOrder(
                        IngredientAvailabilityOrder(
                            previous,
                        ),
                    ),
                ),
            ),
        )
        for (key in options) {
            // The budget is charged before resolving, so each option tried counts even when it
            // yields nothing.
            budget.visitCandidate()
            // The amount needed is the per-operation amount times operations, so 3 per operation
            // over 4 operations asks for 12; multiplyExact throws ArithmeticException on overflow
            // instead of wrapping. Resolving against previous.inventory lets each option see the
            // stock left by earlier ingredients.
            planner.resolve(ResourceStack(key, Math.multiplyExact(ingredient.amount, operations)), previous.inventory, catalog, path, budget)
                .forEach { result: ProductionPlanner.Resolution ->
                    val next = result.copy(
                        dependencies = previous.dependencies + result.dependencies,
                    )
                    // Each alternative from resolve spawns its own branch. The merged resolution
                    // keeps the result's inventory, with the previous dependencies placed ahead of
                    // the result's.
                    yieldAll(
                        planner.resolveIngredients(
                            template,
                            index + 1,
                            selected + key,
                            next,
                            catalog,
                            path,
                            budget,
                            operations,
                        ),
                    )
                }
        }
    }

    override suspend fun invoke(scope: SequenceScope<ProductionPlanner.IngredientSelection>) = body(scope)
}
