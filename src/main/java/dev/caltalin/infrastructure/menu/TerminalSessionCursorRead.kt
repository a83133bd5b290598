/*
 * Wraps a CarriedItem as a no-argument function that returns the result of read() on every call.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

internal class TerminalSessionCursorRead(private val receiver: CarriedItem) :
    Function0<ItemStack> {
    override fun invoke(): ItemStack = receiver.read()
}
