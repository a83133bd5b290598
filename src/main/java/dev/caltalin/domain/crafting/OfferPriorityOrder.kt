package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipeOffer

/**
 * Orders recipe offers by priority, highest first.
 */
internal class OfferPriorityOrder : Comparator<ProductionRecipeOffer> {
  /**
   * b before a, so higher priority offers are tried first.
   */
  override fun compare(a: ProductionRecipeOffer, b: ProductionRecipeOffer): Int = compareValues(b.priority, a.priority)
}
