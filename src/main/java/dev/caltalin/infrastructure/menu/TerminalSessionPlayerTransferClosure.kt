package dev.caltalin.infrastructure.menu

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class TerminalSessionPlayerTransferClosure(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        CarriedItem::class.java,
        "read",
        "read()Lnet/minecraft/world/item/ItemStack;",
        0,
    ),
    Function0<ItemStack> {
    override fun invoke(): ItemStack = (receiver as CarriedItem).read()
}
