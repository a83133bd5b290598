package dev.caltalin.integration.pneumaticcraft

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.items.IItemHandler

internal class ThermoPlantMachineOutputClosure1x1(private val receiver: IItemHandler) :
    (Int) -> ItemStack {
    override fun invoke(p1: Int): ItemStack = (receiver as IItemHandler).getStackInSlot(p1)
}
