package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey

/** One input slot of a recipe template: any one of [options], [amount] per operation. */
public data class ProductionIngredient(val options: Set<ResourceKey>, val amount: Long = 1L) {
    public constructor(options: Set<ResourceKey>, amount: Int) : this(options, amount.toLong())
}
