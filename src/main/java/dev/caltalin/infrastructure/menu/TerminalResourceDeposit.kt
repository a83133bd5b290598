/*
 * Wraps a TerminalResourceTransfer as a plain two-argument function, so a resource deposit can be
 * passed wherever a container-plus-prepare callback is expected.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.world.item.ItemStack

internal class TerminalResourceDeposit(private val receiver: TerminalResourceTransfer) :
    Function2<ItemStack, Function1<ResourceStack, PreparedStorageTransfer?>, ContainerTransferResult> {
    /**
     * Hands both arguments straight to the receiver's deposit and returns its result unchanged;
     * prepare is never called here.
     */
    override fun invoke(
        container: ItemStack,
        prepare: Function1<ResourceStack, PreparedStorageTransfer?>,
    ): ContainerTransferResult = receiver.deposit(container, prepare)
}
