// Stand-in for Mekanism 10.7.19 mekanism.api.inventory.IInventorySlot: only the members this project calls.
package mekanism.api.inventory;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import net.minecraft.world.item.ItemStack;

public interface IInventorySlot {
    ItemStack getStack();

    void setStack(ItemStack stack);

    boolean isItemValid(ItemStack stack);

    default boolean isEmpty() {
        return getStack().isEmpty();
    }

    default int getCount() {
        return getStack().getCount();
    }

    /** Returns the remainder that did not fit. */
    default ItemStack insertItem(ItemStack stack, Action action, AutomationType automation) {
        // Ignores automation and caps at the item's stack size; Mekanism's slots filter by
        // automation type and cap at their own limit.
        if (stack.isEmpty() || !isItemValid(stack) || !isEmpty() && !ItemStack.isSameItemSameComponents(getStack(), stack)) return stack;
        int accepted = Math.min(stack.getCount(), stack.getMaxStackSize() - getCount());
        if (accepted <= 0) return stack;
        if (!action.simulate()) setStack(stack.copyWithCount(getCount() + accepted));
        return stack.copyWithCount(stack.getCount() - accepted);
    }

    default ItemStack extractItem(int amount, Action action, AutomationType automation) {
        if (isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack stored = getStack();
        int taken = Math.min(amount, stored.getCount());
        if (!action.simulate()) setStack(stored.copyWithCount(stored.getCount() - taken));
        return stored.copyWithCount(taken);
    }
}
