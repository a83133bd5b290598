/*
 * Presents reading one output inventory slot as a function of slot index, matching the input
 * reader's shape.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent

import net.minecraft.world.item.ItemStack

internal class DissolutionOutputRead(private val inventory: InventoryComponent<*>) : (Int) -> ItemStack {
    override fun invoke(slot: Int): ItemStack = inventory.getStackInSlot(slot)
}
