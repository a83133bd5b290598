package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.world.level.block.entity.BlockEntity

/** A live resource storage backed by a block entity. */
interface NexusResourceStorage {
    /** Distinct handles may share an underlying storage object. */
    val identity: Any
    /**
     * Handles backed by the same storage can differ; compare identity to avoid counting one
     * storage twice.
     */
    val entity: BlockEntity
    val resourceType: ResourceTypeId

    fun capacity(): Long
    fun contents(): Map<ResourceKey, Long>
    fun insert(request: ResourceStack, simulate: Boolean): Long
    fun extract(request: ResourceStack, simulate: Boolean): Long
}
