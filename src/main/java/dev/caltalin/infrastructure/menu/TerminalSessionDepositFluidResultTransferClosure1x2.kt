package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.PreparedStorageTransfer
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class TerminalSessionDepositFluidResultTransferClosure1x2(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        TerminalResourceTransfer::class.java,
        "deposit",
        "deposit(Lnet/minecraft/world/item/ItemStack;Lkotlin/jvm/functions/Function1;)Ldev/caltalin/infrastructure/menu/ContainerTransferResult;",
        0,
    ),
    Function2<ItemStack, Function1<ResourceStack, PreparedStorageTransfer?>, ContainerTransferResult> {
    override fun invoke(
        p0: ItemStack,
        p1: Function1<ResourceStack, PreparedStorageTransfer?>,
    ): ContainerTransferResult = (receiver as TerminalResourceTransfer).deposit(p0, p1)
}
