/*
 * Names a resource by type, id and a components string, defaulting to empty.
 */
package dev.caltalin.api.resource

public data class ResourceKey @JvmOverloads constructor(
    public val type: ResourceTypeId,
    public val id: String,
    public val components: String = "",
) {
    init {
        // Ids must be lowercase namespace:path.
        require(id.matches(namespacedId)) { "Invalid resource identifier: $id" }
    }
}
