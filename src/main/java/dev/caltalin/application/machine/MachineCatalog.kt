/*
 * Turns a list of machines into a recipe catalog by pooling their capabilities and asking the
 * recipe source for matching recipes.
 */
package dev.caltalin.application.machine

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.domain.recipe.RecipeCatalog

class MachineCatalog(private val source: MachineRecipeSource) {
    fun discover(machines: List<ProductionMachine>): RecipeCatalog {
        val capabilities = machines.flatMap { it.capabilities }.toSet()
        val recipes = source.discover(capabilities)
        // Throws IllegalArgumentException if the source returns a recipe outside the pooled
        // capabilities.
        require(recipes.all { capabilities.contains(it.capability) }) { "Recipe source exposed an unavailable capability" }
        return RecipeCatalog(recipes)
    }
}
