// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.BasicInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot;

import java.util.function.Predicate;
import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import net.minecraft.world.item.ItemStack;

/** A slot of one stack; other mods' handlers may only insert where [canInsert] and extract where [canExtract]. */
public class BasicInventorySlot implements IInventorySlot {
    private final Predicate<ItemStack> valid;
    private final boolean canInsert;
    private final boolean canExtract;
    private final Runnable listener;
    private ItemStack stack = ItemStack.EMPTY;

    protected BasicInventorySlot(Predicate<ItemStack> valid, boolean canInsert, boolean canExtract, Runnable listener) {
        this.valid = valid;
        this.canInsert = canInsert;
        this.canExtract = canExtract;
        this.listener = listener;
    }

    @Override
    public ItemStack getStack() {
        return stack;
    }

    @Override
    public void setStack(ItemStack stack) {
        // This stub stores any stack, while Mekanism's slot checks it with isItemValid and throws
        // when that fails.
        this.stack = stack.isEmpty() ? ItemStack.EMPTY : stack;
        listener.run();
    }

    @Override
    public boolean isItemValid(ItemStack stack) {
        return valid.test(stack);
    }

    @Override
    public ItemStack insertItem(ItemStack stack, Action action, AutomationType automation) {
        return automation == AutomationType.EXTERNAL && !canInsert ? stack : IInventorySlot.super.insertItem(stack, action, automation);
    }

    @Override
    public ItemStack extractItem(int amount, Action action, AutomationType automation) {
        return automation == AutomationType.EXTERNAL && !canExtract ? ItemStack.EMPTY : IInventorySlot.super.extractItem(amount, action, automation);
    }
}
