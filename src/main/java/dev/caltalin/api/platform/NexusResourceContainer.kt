package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.world.item.ItemStack

/**
 * A non-block resource container supplied by a platform extension, bound to one [container] stack.
 */
interface NexusResourceContainer {
    /**
     * Each handle covers a single resource type, as NexusResourceStorage does.
     */
    val resourceType: ResourceTypeId
    /**
     * Every call on this handle reads or changes only this one stack.
     */
    val container: ItemStack

    /** Returns the content of [container]. */
    fun contents(): Map<ResourceKey, Long>

    /** Inserts up to [request] into the container. */
    fun insert(request: ResourceStack, simulate: Boolean): Long

    /** Extracts up to [request] from the container. */
    fun extract(request: ResourceStack, simulate: Boolean): Long
}
