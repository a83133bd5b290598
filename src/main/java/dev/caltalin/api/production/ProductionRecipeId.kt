/*
 * Wraps a recipe identifier; construction throws IllegalArgumentException unless the value matches
 * namespacedId.
 */
package dev.caltalin.api.production

import dev.caltalin.api.resource.namespacedId

public data class ProductionRecipeId(val value: String) {
    init {
        require(value.matches(namespacedId)) { "Invalid recipe identifier: $value" }
    }

    override fun toString(): String = value
}
