package dev.caltalin.api.platform

import dev.caltalin.api.resource.ResourceKey
import net.minecraft.world.item.ItemStack

/**
 * Resolves container items supplied by a platform extension.
 */
interface NexusResourceContainerAdapter {
    fun resolve(container: ItemStack): NexusResourceContainer?

    /**
     * Returns an empty container template for [resource]; defaults to [ItemStack.EMPTY].
     */
    fun emptyContainer(resource: ResourceKey): ItemStack = ItemStack.EMPTY
}
