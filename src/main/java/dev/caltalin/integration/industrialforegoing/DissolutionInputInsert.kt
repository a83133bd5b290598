/*
 * Presents a Titanium inventory component's slot insertion as a plain function of slot, stack and
 * simulate flag.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent

import net.minecraft.world.item.ItemStack

internal class DissolutionInputInsert(private val inventory: InventoryComponent<*>) : (Int, ItemStack, Boolean) -> ItemStack {
    /**
     * Returns what could not be inserted; simulate true only previews it.
     */
    override fun invoke(slot: Int, stack: ItemStack, simulate: Boolean): ItemStack =
        inventory.insertItem(slot, stack, simulate)
}
