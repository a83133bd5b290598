package dev.caltalin.domain.recipe

import dev.caltalin.api.production.ProductionRecipeOffer

/** Deterministic recipe ordering: priority first, then energy cost, duration and id. */
internal class StableRecipeSelection : RecipeSelectionPolicy {
    private val cost =
        compareBy<ProductionRecipeOffer> { Math.multiplyExact(it.energyPerTick, it.durationTicks.toLong()) }
            .thenBy { it.durationTicks }
            .thenBy { it.id.value }

    override fun order(candidates: List<ProductionRecipeOffer>): List<ProductionRecipeOffer> {
        val ordered = candidates.sortedWith(compareByDescending(ProductionRecipeOffer::priority).then(cost)).toMutableList()
        // Offers sharing a priority and yield group are reordered by descending rank within their existing slots.
        for ((_, group) in ordered.indices.filter { ordered[it].materialYield != null }
            .groupBy { ordered[it].priority to ordered[it].materialYield!!.group }) {
            val comparable = group.map(ordered::get).sortedWith(compareByDescending<ProductionRecipeOffer> { it.materialYield!!.rank }.then(cost))
            group.forEachIndexed { index, position -> ordered[position] = comparable[index] }
        }
        return ordered
    }
}
