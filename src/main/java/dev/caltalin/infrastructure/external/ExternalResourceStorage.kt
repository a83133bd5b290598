/*
 * Describes one external block-entity storage that holds a single resource type, with queries for
 * capacity and contents and operations that move stacks to or from an AggregatedStorage.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage

import net.minecraft.world.level.block.entity.BlockEntity

interface ExternalResourceStorage {
    val address: String
    val entity: BlockEntity
    val resourceType: ResourceTypeId
    fun capacity(): Long
    fun insertionCapacity(request: ResourceStack): Long
    fun contents(): Map<ResourceKey, Long>
    fun extractableContents(): Map<ResourceKey, Long> = contents()
    /**
     * Caps the requested amount at what contents() holds for that key: asking for 10 when 4 are
     * stored gives 4, and a key that is absent gives 0.
     */
    fun extractionCapacity(request: ResourceStack): Long =
        minOf(request.amount, contents().getOrDefault(request.key, 0L))
    fun importInto(request: ResourceStack, storage: AggregatedStorage): Long
    fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long
}
