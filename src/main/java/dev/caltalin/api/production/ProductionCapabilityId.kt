/*
 * Wraps a capability identifier and rejects, at construction, any value not matching namespacedId.
 */
package dev.caltalin.api.production

import dev.caltalin.api.resource.namespacedId

public data class ProductionCapabilityId(val value: String) {
    init {
        require(value.matches(namespacedId)) { "Invalid capability identifier: $value" }
    }

    override fun toString(): String = value
}
