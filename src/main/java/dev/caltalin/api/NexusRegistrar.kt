/*
 * Declares the calls through which an extension registers hardware and machine adapters, recipe
 * sources, resource types, capabilities and observers with a runtime.
 */
package dev.caltalin.api

import dev.caltalin.api.hardware.NexusHardwareAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRequirements

public interface NexusRegistrar {
    public fun hardwareAdapter(id: String, adapter: NexusHardwareAdapter)
    public fun resourceType(type: NexusResourceType)
    public fun capability(id: ProductionCapabilityId)

    /** Registers a capability together with its production requirements. */
    public fun capability(id: ProductionCapabilityId, requirements: ProductionRequirements) {
        // This default throws, so a runtime that does not override it fails loudly instead of
        // losing the requirements.
        throw UnsupportedOperationException("This Nexus runtime does not support production requirements")
    }
    public fun machineAdapter(id: String, adapter: NexusMachineAdapter)
    public fun recipeSource(id: String, source: NexusRecipeSource)
    public fun observer(observer: NexusObserver)
}
