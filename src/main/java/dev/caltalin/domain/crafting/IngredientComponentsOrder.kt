package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey

/**
 * Breaks ties left by [thenBy] using the resource components.
 */
internal class IngredientComponentsOrder(
  private val thenBy: Comparator<ResourceKey>,
) : Comparator<ResourceKey> {
  override fun compare(a: ResourceKey, b: ResourceKey): Int {
    val previousCompare = thenBy.compare(a, b)
    // Consulted only when thenBy returns zero; components then sort ascending.
    return if (previousCompare != 0) previousCompare else compareValues(a.components, b.components)
  }
}
