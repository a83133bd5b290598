package dev.caltalin.integration.pneumaticcraft

import kotlin.jvm.internal.FunctionReferenceImpl

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.items.IItemHandler

internal class ThermoPlantMachineOutputClosure1x1(handler: IItemHandler) :
    FunctionReferenceImpl(1, handler, IItemHandler::class.java, "getStackInSlot", "getStackInSlot(I)Lnet/minecraft/world/item/ItemStack;", 0),
    (Int) -> ItemStack {
    override fun invoke(p1: Int): ItemStack = (receiver as IItemHandler).getStackInSlot(p1)
}
