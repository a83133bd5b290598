package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey

/**
 * Propage la disponibilité des ressources à travers les recettes déclarées.
 *
 * Chaque ingrédient occupe une position dans sa recette : n'importe laquelle de
 * ses options suffit à le satisfaire. Une recette dont tous les ingrédients sont
 * satisfaits rend ses sorties disponibles à leur tour.
 */
class RecipeReachability(catalog: RecipeCatalog) {
    private data class Position(val recipe: Int, val ingredient: Int)

    private val recipes = catalog.outputs()
        .flatMap { output -> catalog.producers(output) }
        .distinctBy { it.id }
    private val requirements = recipes.map { recipe ->
        when (recipe) {
            is ProductionRecipe -> recipe.inputs.keys.map(::setOf)
            is ProductionRecipeTemplate -> recipe.ingredients.map { it.options }
        }
    }
    private val consumers = buildMap<ResourceKey, MutableList<Position>> {
        requirements.forEachIndexed { recipe, ingredients ->
            ingredients.forEachIndexed { ingredient, options ->
                options.forEach { option ->
                    getOrPut(option) { mutableListOf() }.add(Position(recipe, ingredient))
                }
            }
        }
    }

    /** Retourne les ressources stockées et toutes les sorties accessibles à partir d'elles. */
    fun candidates(stocked: Set<ResourceKey>): Set<ResourceKey> {
        // Counters are rebuilt on each call, so calls do not affect each other.
        val missing = IntArray(recipes.size) { requirements[it].size }
        val satisfied = requirements.map { BooleanArray(it.size) }
        val result = stocked.toMutableSet()
        val pending = ArrayDeque(stocked)
        // Recipes with no ingredients never get a consumer event, so their outputs are released
        // here up front.
        for (recipe in recipes.indices) {
            if (missing[recipe] != 0) continue
            for (output in recipes[recipe].outputs.keys) {
                if (result.add(output)) pending.addLast(output)
            }
        }
        while (pending.isNotEmpty()) {
            for (position in consumers[pending.removeFirst()].orEmpty()) {
                // An ingredient counts once. For [{a,b},{c}], a brings missing to 1, b is skipped,
                // and c reaches 0.
                if (satisfied[position.recipe][position.ingredient]) continue
                satisfied[position.recipe][position.ingredient] = true
                missing[position.recipe]--
                if (missing[position.recipe] == 0) {
                    for (output in recipes[position.recipe].outputs.keys) {
                        // result.add is false for known resources, so each is queued at most once
                        // and the loop ends.
                        if (result.add(output)) pending.addLast(output)
                    }
                }
            }
        }
        return result
    }
}
