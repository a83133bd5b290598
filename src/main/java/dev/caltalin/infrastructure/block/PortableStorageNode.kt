/*
 * Lets a node block entity supply its portable item and give up ownership.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.world.item.ItemStack

interface PortableStorageNode {
    fun portableStack(): ItemStack
    fun releaseOwnership()
    fun dropInCreative(): Boolean
}
