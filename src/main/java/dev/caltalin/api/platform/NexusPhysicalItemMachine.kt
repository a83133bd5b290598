package dev.caltalin.api.platform

import net.minecraft.world.item.ItemStack

/**
 * Physical machine with one item input slot and one item output slot.
 */
interface NexusPhysicalItemMachine : NexusPhysicalMachine {
    /** A copy of the input slot. */
    fun input(): ItemStack

    /** A copy of the output slot. */
    fun output(): ItemStack

    /** Inserts into the input slot and returns what did not fit. */
    fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack

    /** Takes up to [amount] items back out of the input slot. */
    fun extractInput(amount: Int, simulate: Boolean): ItemStack

    /** Takes up to [amount] items out of the output slot. */
    fun extractOutput(amount: Int, simulate: Boolean): ItemStack
}
