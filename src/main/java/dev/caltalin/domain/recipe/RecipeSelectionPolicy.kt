/*
 * Being a fun interface, any ordering rule can be passed as a lambda taking and returning offer
 * lists.
 */
package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipeOffer

/** Ordonne les recettes candidates. */
fun interface RecipeSelectionPolicy {
    fun order(candidates: List<ProductionRecipeOffer>): List<ProductionRecipeOffer>
}
