/*
 * Bundles a planning result with the candidate count, the recipes attempted and whether that trace
 * was truncated.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipeId
import java.util.Collections

class PlanningInspection(
    val result: PlanningResult,
    val candidates: Int,
    recipes: List<ProductionRecipeId>,
    val traceTruncated: Boolean,
) {
    /**
     * The list is copied before wrapping, so later changes to the caller's list do not show here.
     */
    val attemptedRecipes: List<ProductionRecipeId> = Collections.unmodifiableList(recipes.toList())
}
