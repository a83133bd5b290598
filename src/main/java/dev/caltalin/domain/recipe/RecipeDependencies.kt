/*
 * Maps each input resource to the outputs of the recipes that consume it, then finds every
 * resource transitively affected by a change. The constructor walks each output's producers and
 * handles every recipe id once; affected runs a breadth-first search over that map.
 */
package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey

class RecipeDependencies(catalog: RecipeCatalog) {
    private val consumers = mutableMapOf<ResourceKey, MutableSet<ResourceKey>>()

    init {
        val visited = mutableSetOf<ProductionRecipeId>()
        for (output in catalog.outputs()) {
            for (recipe in catalog.producers(output)) {
                // A recipe with several outputs appears under each of them, so this set stops it
                // from being added twice.
                if (visited.add(recipe.id)) {
                    // Templates contribute every option of every ingredient, so any alternative
                    // links to the outputs.
                    val inputs = when (recipe) {
                        is ProductionRecipe -> recipe.inputs.keys
                        is ProductionRecipeTemplate -> recipe.ingredients.flatMap { it.options }
                    }
                    for (input in inputs)
                        consumers.getOrPut(input, ::LinkedHashSet).addAll(recipe.outputs.keys)
                }
            }
        }
    }

    fun affected(changed: Set<ResourceKey>): Set<ResourceKey> {
        // Changed keys start as visited and are never queued again, yet a cycle can still add them
        // to the result: with A→B and B→A, changing A gives {B, A}.
        val visited = changed.toMutableSet()
        val affected = LinkedHashSet<ResourceKey>()
        val pending = ArrayDeque(changed)
        while (pending.isNotEmpty()) {
            for (output in consumers[pending.removeFirst()].orEmpty()) {
                affected.add(output)
                if (visited.add(output)) pending.addLast(output)
            }
        }
        return affected
    }
}
