package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.world.item.ItemStack

internal class TerminalSessionDepositFluidResultTransferClosure1x1(private val receiver: Any) :
    Function2<ItemStack, Function1<ResourceStack, PreparedStorageTransfer?>, ContainerTransferResult> {
    override fun invoke(
        p0: ItemStack,
        p1: Function1<ResourceStack, PreparedStorageTransfer?>,
    ): ContainerTransferResult = (receiver as TerminalFluidTransfer).deposit(p0, p1)
}
