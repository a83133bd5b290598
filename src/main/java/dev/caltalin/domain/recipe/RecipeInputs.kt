package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey

/** Recherche les ressources d'entrée atteignables depuis une cible. */
object RecipeInputs {
    /**
     * Calcule la fermeture atteignable avec une file et un ensemble d'identité.
     * Renvoie null dès que le nombre d'arêtes parcourues ou de ressources
     * atteintes dépasse sa borne.
     */
    fun reachable(target: ResourceKey, recipes: RecipeCatalog): Set<ResourceKey>? {
        val reached = linkedSetOf(target)
        val pending = ArrayDeque<ResourceKey>().apply { add(target) }
        var edges = 0
        while (pending.isNotEmpty()) {
            for (recipe in recipes.producers(pending.removeFirst())) {
                val inputs = when (recipe) {
                    is ProductionRecipe -> recipe.inputs.keys
                    is ProductionRecipeTemplate -> recipe.ingredients.flatMap { it.options }
                }
                for (candidate in inputs) {
                    if (++edges > 32768) {
                        return null
                    }
                    if (reached.add(candidate)) {
                        if (reached.size > 8192) {
                            return null
                        }
                        pending.add(candidate)
                    }
                }
            }
        }
        return reached
    }
}
