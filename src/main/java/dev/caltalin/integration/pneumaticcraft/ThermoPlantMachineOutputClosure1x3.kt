package dev.caltalin.integration.pneumaticcraft

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.items.IItemHandler

internal class ThermoPlantMachineOutputClosure1x3(handler: IItemHandler) :
    FunctionReferenceImpl(3, handler, IItemHandler::class.java, "extractItem", "extractItem(IIZ)Lnet/minecraft/world/item/ItemStack;", 0),
    (Int, Int, Boolean) -> ItemStack {
    override fun invoke(slot: Int, amount: Int, simulate: Boolean): ItemStack =
        (receiver as IItemHandler).extractItem(slot, amount, simulate)
}
