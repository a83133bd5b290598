package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe

import java.util.Collections

/** One node inside a dependency-aware crafting plan. */
class ProductionStep(
    val id: Int,
    val recipe: ProductionRecipe,
    val operations: Long,
    dependencies: Set<Int>,
) {
    /**
     * Copied before wrapping, so later changes to the caller's set leave this step's dependencies
     * unchanged.
     */
    val dependencies: Set<Int> = Collections.unmodifiableSet(dependencies.toSet())

    init {
        // A step may depend only on lower ids, so id 3 accepts 0 to 2 and never itself, which
        // rules out cycles.
        require(id >= 0 && operations > 0L && dependencies.all { it in 0..<id })
    }
}
