package dev.caltalin.api

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

public interface NexusResourceType {
    public val id: ResourceTypeId
    public val unit: String
    public fun accepts(key: ResourceKey): Boolean

    /** Storage capacity per matching resource key; zero by default. */
    public val defaultStorageCapacity: Long get() = 0
}
