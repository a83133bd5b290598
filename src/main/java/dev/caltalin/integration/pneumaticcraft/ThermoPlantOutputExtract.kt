/*
 * Adapts an item handler into a plain function taking slot, amount and simulate flag, returning
 * the extracted stack.
 */
package dev.caltalin.integration.pneumaticcraft

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.items.IItemHandler

internal class ThermoPlantOutputExtract(private val receiver: IItemHandler) :
    (Int, Int, Boolean) -> ItemStack {
    /**
     * Passes straight to extractItem; when simulate is true the handler reports the result without
     * removing anything.
     */
    override fun invoke(slot: Int, amount: Int, simulate: Boolean): ItemStack =
        receiver.extractItem(slot, amount, simulate)
}
