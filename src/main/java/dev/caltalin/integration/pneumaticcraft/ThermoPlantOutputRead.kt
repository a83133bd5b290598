/*
 * Adapts an item handler into a function returning the stack in a given slot.
 */
package dev.caltalin.integration.pneumaticcraft

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.items.IItemHandler

internal class ThermoPlantOutputRead(private val receiver: IItemHandler) :
    (Int) -> ItemStack {
    override fun invoke(slot: Int): ItemStack = receiver.getStackInSlot(slot)
}
