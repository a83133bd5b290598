// Stand-in for NeoForge 21.1 net.neoforged.neoforge.items.wrapper.InvWrapper: only the members this project calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * This stub implements only IItemHandler, so it has no setStackInSlot. NeoForge's InvWrapper
 * implements IItemHandlerModifiable, which lets callers overwrite a slot directly.
 */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && getInv().equals(((InvWrapper) o).getInv());
    }

    @Override
    public int hashCode() {
        return getInv().hashCode();
    }

    @Override
    public int getSlots() {
        return getInv().getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return getInv().getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack stackInSlot = getInv().getItem(slot);
        if (!stackInSlot.isEmpty()) {
            if (stackInSlot.getCount() >= Math.min(stackInSlot.getMaxStackSize(), getSlotLimit(slot))) return stack;
            if (!ItemStack.isSameItemSameComponents(stack, stackInSlot)) return stack;
            if (!getInv().canPlaceItem(slot, stack)) return stack;
            int m = Math.min(stack.getMaxStackSize(), getSlotLimit(slot)) - stackInSlot.getCount();
            if (stack.getCount() <= m) {
                if (!simulate) {
                    ItemStack copy = stack.copy();
                    copy.grow(stackInSlot.getCount());
                    getInv().setItem(slot, copy);
                    getInv().setChanged();
                }
                return ItemStack.EMPTY;
            }
            ItemStack rest = stack.copy();
            if (simulate) {
                rest.shrink(m);
            } else {
                ItemStack copy = rest.split(m);
                copy.grow(stackInSlot.getCount());
                getInv().setItem(slot, copy);
                getInv().setChanged();
            }
            return rest;
        }
        if (!getInv().canPlaceItem(slot, stack)) return stack;
        int m = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        if (m < stack.getCount()) {
            ItemStack rest = stack.copy();
            if (simulate) {
                rest.shrink(m);
            } else {
                getInv().setItem(slot, rest.split(m));
                getInv().setChanged();
            }
            return rest;
        }
        if (!simulate) {
            getInv().setItem(slot, stack.copy());
            getInv().setChanged();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.EMPTY;
        ItemStack stackInSlot = getInv().getItem(slot);
        if (stackInSlot.isEmpty()) return ItemStack.EMPTY;
        if (simulate) return stackInSlot.copyWithCount(Math.min(stackInSlot.getCount(), amount));
        ItemStack extracted = getInv().removeItem(slot, Math.min(stackInSlot.getCount(), amount));
        getInv().setChanged();
        return extracted;
    }

    @Override
    public int getSlotLimit(int slot) {
        return getInv().getMaxStackSize();
    }

    public Container getInv() {
        return inv;
    }
}
