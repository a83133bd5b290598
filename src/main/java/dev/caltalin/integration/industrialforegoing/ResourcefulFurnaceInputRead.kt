/*
 * Binds one InventoryComponent's getStackInSlot as a one-argument function value, so a slot read
 * can be stored and called later against that same component.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class ResourcefulFurnaceInputRead(receiver: InventoryComponent<*>) :
    FunctionReferenceImpl(
        1,
        receiver,
        InventoryComponent::class.java,
        "getStackInSlot",
        "getStackInSlot(I)Lnet/minecraft/world/item/ItemStack;",
        0,
    ), Function1<Int, Any?> {
    /**
     * Casts the stored receiver back and returns its stack for the given slot.
     */
    override fun invoke(slot: Int): ItemStack = (receiver as InventoryComponent<*>).getStackInSlot(slot)
}
