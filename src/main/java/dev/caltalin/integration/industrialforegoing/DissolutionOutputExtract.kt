/*
 * Presents item extraction from a Titanium inventory component slot as a function of slot, amount
 * and simulate.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent

import net.minecraft.world.item.ItemStack

internal class DissolutionOutputExtract(private val inventory: InventoryComponent<*>) : (Int, Int, Boolean) -> ItemStack {
    /**
     * Simulate true reports what would come out without removing it.
     */
    override fun invoke(slot: Int, amount: Int, simulate: Boolean): ItemStack =
        inventory.extractItem(slot, amount, simulate)
}
