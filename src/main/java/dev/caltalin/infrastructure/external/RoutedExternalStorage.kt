/*
 * Presents several storages that share one address and resource type as a single storage. Identity
 * comes from the first route. Capacities and per-key contents take the largest value any route
 * reports rather than a sum, and transfers try the routes in list order.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * Combines several routes that share one address and resource type.
 * Imports and exports use the first route that moves anything.
 */
internal class RoutedExternalStorage(
    private val routes: List<ExternalResourceStorage>
) : ExternalResourceStorage {
    init {
        // Throws IllegalArgumentException on an empty list or when the routes differ in address or
        // resource type.
        require(routes.isNotEmpty() && routes.map { it.address to it.resourceType }.distinct().size == 1)
    }

    override val address: String get() = routes.first().address
    override val entity: BlockEntity get() = routes.first().entity
    override val resourceType: ResourceTypeId get() = routes.first().resourceType
    override fun capacity(): Long = routes.maxOf { it.capacity() }
    override fun contents(): Map<ResourceKey, Long> = routes.fold(linkedMapOf()) { values, route ->
        route.contents().forEach { (key, amount) -> values[key] = maxOf(values[key] ?: 0L, amount) }
        values
    }
    override fun insertionCapacity(request: ResourceStack): Long = routes.maxOf { it.insertionCapacity(request) }
    override fun extractionCapacity(request: ResourceStack): Long = routes.maxOf { it.extractionCapacity(request) }
    override fun importInto(request: ResourceStack, storage: AggregatedStorage): Long =
        transfer(request) { route, remaining -> route.importInto(remaining, storage) }
    override fun exportFrom(request: ResourceStack, storage: AggregatedStorage): Long =
        transfer(request) { route, remaining -> route.exportFrom(remaining, storage) }

    /**
     * Each route gets the full request, not a remainder. The first positive amount is returned,
     * and 0 if no route moves anything.
     */
    private fun transfer(request: ResourceStack, transfer: (ExternalResourceStorage, ResourceStack) -> Long): Long {
        routes.forEach { route ->
            val moved = transfer(route, request)
            if (moved > 0L) return moved
        }
        return 0L
    }
}
