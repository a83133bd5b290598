package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey

/**
 * Orders resources by their available amount in the previous resolution's inventory, largest first.
 */
internal class IngredientAvailabilityOrder(
  private val previous: ProductionPlanner.Resolution,
) : Comparator<ResourceKey> {
  override fun compare(a: ResourceKey, b: ResourceKey): Int {
    // b before a, so larger available amounts sort first, e.g. 64 before 10.
    return compareValues(previous.inventory.available(b), previous.inventory.available(a))
  }
}
