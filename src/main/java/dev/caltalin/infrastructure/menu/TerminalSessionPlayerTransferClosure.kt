package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

internal class TerminalSessionPlayerTransferClosure(private val receiver: Any) :
    Function0<ItemStack> {
    override fun invoke(): ItemStack = (receiver as CarriedItem).read()
}
