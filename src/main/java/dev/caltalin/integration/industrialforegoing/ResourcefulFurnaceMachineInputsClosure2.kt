package dev.caltalin.integration.industrialforegoing

import com.hrznstudio.titanium.component.inventory.InventoryComponent
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.world.item.ItemStack

internal class ResourcefulFurnaceMachineInputsClosure2(receiver: Any) :
    FunctionReferenceImpl(
        3,
        receiver,
        InventoryComponent::class.java,
        "insertItem",
        "insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;",
        0,
    ), Function3<Int, ItemStack, Boolean, Any?> {
    override fun invoke(p0: Int, p1: ItemStack, p2: Boolean): ItemStack = (receiver as InventoryComponent<*>).insertItem(p0, p1, p2)
}
