/*
 * Turns mouse gestures over machine slots into terminal actions, and follows a plain left-click
 * removal through to an inventory drop. click clears the previous gesture, picks the first visible
 * slot under the cursor and calls activate, which either asks to install the carried stack into an
 * empty bay or asks to remove the machine there. When such a press is released, the inventory slot
 * under the cursor is saved, and tick places the stack once the cursor holds a matching copy. A
 * left release that did not start on a slot installs the carried stack into an empty slot under
 * it.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.widget.NexusMachineSlot
import net.minecraft.world.item.ItemStack
import java.util.UUID

internal class MachineBayGestures(
    private val menu: NexusTerminalMenu,
    private val slots: List<NexusMachineSlot>,
    private val send: (TerminalAction, UUID?) -> Unit,
    private val select: (Int) -> Unit,
    private val inventorySlot: (Double, Double) -> Int?,
    private val placeInInventory: (Int) -> Unit,
) {
    private var pressed = false
    private var expected = ItemStack.EMPTY
    private var destination: Int? = null
    private var remaining = 0

    fun click(x: Double, y: Double, button: Int, shift: Boolean): Boolean {
        destination = null
        expected = ItemStack.EMPTY
        pressed = false
        val index = slots.indexOfFirst { it.visible && it.isMouseOver(x, y) }
        if (index < 0 || button !in 0..1) return false
        pressed = true
        activate(index, button == 1 || shift)
        return true
    }

    fun activate(index: Int, quick: Boolean = false) {
        select(index)
        val machine = menu.device?.machines?.getOrNull(index)
        if (machine == null) {
            if (!menu.carried.isEmpty) send(TerminalAction.INSTALL_MACHINE, null)
            return
        }
        if (!menu.carried.isEmpty) return
        // Only a plain removal of an idle machine is tracked, so that release can later drop that
        // exact stack into the inventory.
        if (!quick && !machine.busy) expected = machine.item.copy()
        send(if (quick) TerminalAction.QUICK_REMOVE_MACHINE else TerminalAction.REMOVE_MACHINE, machine.id)
    }

    fun release(x: Double, y: Double, button: Int): Boolean {
        if (button != 0) return pressed.also { pressed = false }
        if (pressed) {
            pressed = false
            if (!expected.isEmpty) {
                destination = inventorySlot(x, y)
                // Gives tick twenty calls to see the removed stack arrive on the cursor before it
                // gives up.
                remaining = 20
                tick()
            }
            return true
        }
        val index = slots.indexOfFirst { it.visible && it.isMouseOver(x, y) && it.item.isEmpty }
        if (index < 0 || menu.carried.isEmpty) return false
        activate(index)
        return true
    }

    // Waits a limited number of ticks for the removed machine to reach the cursor, then drops it into the target slot.
    fun tick() {
        val slot = destination ?: return
        remaining--
        if (remaining <= 0 || slots.none { it.visible }) {
            destination = null
            return
        }
        if (menu.carried.isEmpty()) return
        destination = null
        if (ItemStack.isSameItemSameComponents(menu.carried, expected) && slot in menu.slots.indices) {
            placeInInventory(slot)
        }
    }
}
