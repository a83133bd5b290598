/*
 * Abstracts reading and replacing a single carried item stack.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

interface CarriedItem {
    fun read(): ItemStack
    fun write(stack: ItemStack)
}
