package dev.caltalin.api

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

/** Adapts an external machine instance, or returns null if it cannot be adapted. */
public fun interface NexusMachineAdapter {
    public fun adapt(instance: UUID, item: ResourceKey): ProductionMachine?
}
