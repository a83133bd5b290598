/*
 * Type name that must match namespacedId; the companion exposes item, fluid and energy constants
 * as static Java fields.
 */
package dev.caltalin.api.resource

public data class ResourceTypeId(public val value: String) {
    init {
        require(value.matches(namespacedId)) { "Invalid resource type: $value" }
    }

    public companion object {
        @JvmField public val ITEM: ResourceTypeId = ResourceTypeId("nexus_storage:item")
        @JvmField public val FLUID: ResourceTypeId = ResourceTypeId("nexus_storage:fluid")
        @JvmField public val ENERGY: ResourceTypeId = ResourceTypeId("nexus_storage:energy")
    }
}
