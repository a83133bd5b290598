/*
 * Adapts an ExtensionRegistry into a plain function from resource type id to its transfer weight.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.machine.ExtensionRegistry

// Bound reference to ExtensionRegistry::transferWeight.
internal class ServerTrafficWeight(
    private val registry: ExtensionRegistry
) : (ResourceTypeId) -> Long {
    /**
     * Nothing is cached here, so every call asks the registry again.
     */
    override fun invoke(typeId: ResourceTypeId): Long = registry.transferWeight(typeId)
}
