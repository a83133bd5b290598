/*
 * Single-method callback mapping selected resource keys to output stacks, or null.
 */
package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

public fun interface RecipeOutputResolver {
    public fun resolve(selected: List<ResourceKey>): List<ResourceStack>?
}
