/*
 * Binds one InventoryComponent's insertItem into a three-argument function value, so putting a
 * stack into a slot can be stored, passed around and called later against that same component.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class ResourcefulFurnaceInputInsert(receiver: InventoryComponent<*>) :
    FunctionReferenceImpl(
        3,
        receiver,
        InventoryComponent::class.java,
        "insertItem",
        "insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;",
        0,
    ), Function3<Int, ItemStack, Boolean, Any?> {
    /**
     * Forwards slot, stack and simulate unchanged and returns whatever stack insertItem hands
     * back.
     */
    override fun invoke(slot: Int, stack: ItemStack, simulate: Boolean): ItemStack = (receiver as InventoryComponent<*>).insertItem(slot, stack, simulate)
}
