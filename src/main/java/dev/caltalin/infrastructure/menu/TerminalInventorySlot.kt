/*
 * Blocks taking from or placing into whichever player slot holds the menu's active portable
 * terminal, and leaves every other slot to the normal slot rules.
 */
package dev.caltalin.infrastructure.menu

import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/** Player storage except the slot holding an active portable terminal. */
class TerminalInventorySlot(
    inventory: Inventory,
    private val index: Int,
    x: Int,
    y: Int,
    private val menu: NexusTerminalMenu,
) : Slot(inventory, index, x, y) {
    /**
     * With no portable terminal open, the null-safe comparison yields true, so only the base check
     * applies.
     */
    override fun mayPickup(player: Player) = menu.portable?.slot != index &&
        super.mayPickup(player)

    override fun mayPlace(stack: ItemStack) = menu.portable?.slot != index &&
        super.mayPlace(stack)
}
