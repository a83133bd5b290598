/*
 * Binds one InventoryComponent's extractItem into a three-argument function value, so taking items
 * from a slot can be stored, passed around and called later against that same component.
 */
package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class ResourcefulFurnaceInputExtract(receiver: InventoryComponent<*>) :
    FunctionReferenceImpl(
        3,
        receiver,
        InventoryComponent::class.java,
        "extractItem",
        "extractItem(IIZ)Lnet/minecraft/world/item/ItemStack;",
        0,
    ), Function3<Int, Int, Boolean, Any?> {
    /**
     * Casts the stored receiver back and forwards slot, amount and simulate unchanged, returning
     * the stack extractItem gives back.
     */
    override fun invoke(slot: Int, amount: Int, simulate: Boolean): ItemStack = (receiver as InventoryComponent<*>).extractItem(slot, amount, simulate)
}
