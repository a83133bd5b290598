/*
 * Adds to a resource type a lookup of string tags for each resource key.
 */
package dev.caltalin.api

import dev.caltalin.api.resource.ResourceKey

public interface NexusTaggedResourceType : NexusResourceType {
    public fun tags(key: ResourceKey): Set<String>
}
