package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.machine.ExtensionRegistry

// Bound reference to ExtensionRegistry::transferWeight.
internal class ServerRecordResetTrafficClosure(
    private val registry: Any
) : (ResourceTypeId) -> Long {
    override fun invoke(typeId: ResourceTypeId): Long = (registry as ExtensionRegistry).transferWeight(typeId)
}
