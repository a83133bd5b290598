/*
 * Adds a presentation lookup to the base resource type, one display entry per resource key.
 */
package dev.caltalin.api.platform

import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.resource.ResourceKey

/** Resource type with presentation metadata. */
interface NexusVisualResourceType : NexusResourceType {
    /**
     * The return type is non-null, so implementers must supply display data for any key passed.
     */
    fun display(key: ResourceKey): NexusResourceDisplay
}
