/*
 * Wraps another offer comparator. Only on a tie does it ask the planner how many operations the
 * inventory can already supply inputs for, sized per offer from what is still to be acquired.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceStack

/**
 * Breaks ties left by [thenBy] by preferring offers whose inputs are already in stock for more operations.
 */
internal class OfferStockOrder(
  private val thenBy: Comparator<ProductionRecipeOffer>,
  private val acquired: AcquiredSupply,
  private val request: ResourceStack,
  private val planner: ProductionPlanner,
  private val inventory: PlanningInventory,
) : Comparator<ProductionRecipeOffer> {
  override fun compare(a: ProductionRecipeOffer, b: ProductionRecipeOffer): Int {
    val previousCompare = thenBy.compare(a, b)
    // The arguments are swapped (b before a), so the offer with more stocked operations sorts
    // first.
    return if (previousCompare != 0) previousCompare else compareValues(stocked(b), stocked(a))
  }

  /**
   * The operations needed are a ceiling division: remaining 10 with 4 per operation gives 9/4+1 =
   * 3. getValue throws when the offer does not output the requested key.
   */
  private fun stocked(recipe: ProductionRecipeOffer): Long =
    planner.stockedOperations(recipe, inventory, (acquired.remaining - 1) / recipe.outputs.getValue(request.key) + 1)
}
