// Stand-in for NeoForge 21.1 net.neoforged.neoforge.items.wrapper.SidedInvWrapper: only the members this project calls.
package net.neoforged.neoforge.items.wrapper;

import java.util.Objects;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** The slots a worldly container exposes on one face, numbered in the order getSlotsForFace lists them. */
public class SidedInvWrapper implements IItemHandler {
    /**
     * Like InvWrapper here, this stub implements only IItemHandler and has no setStackInSlot.
     * NeoForge's SidedInvWrapper implements IItemHandlerModifiable.
     */
    protected final WorldlyContainer inv;
    protected final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /**
     * This stub makes the face-to-container slot lookup private. NeoForge's SidedInvWrapper
     * exposes getSlot as public static, so other code can map a face slot to a container slot.
     */
    private static int getSlot(WorldlyContainer inv, int slot, Direction side) {
        int[] slots = inv.getSlotsForFace(side);
        return slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && inv.equals(((SidedInvWrapper) o).inv)
                && side == ((SidedInvWrapper) o).side;
    }

    @Override
    public int hashCode() {
        return 31 * inv.hashCode() + Objects.hashCode(side);
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int i = getSlot(inv, slot, side);
        return i == -1 ? ItemStack.EMPTY : inv.getItem(i);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int slot1 = getSlot(inv, slot, side);
        if (slot1 == -1) return stack;
        ItemStack stackInSlot = inv.getItem(slot1);
        if (!stackInSlot.isEmpty()) {
            if (stackInSlot.getCount() >= Math.min(stackInSlot.getMaxStackSize(), getSlotLimit(slot))) return stack;
            if (!ItemStack.isSameItemSameComponents(stack, stackInSlot)) return stack;
            if (!inv.canPlaceItemThroughFace(slot1, stack, side) || !inv.canPlaceItem(slot1, stack)) return stack;
            int m = Math.min(stack.getMaxStackSize(), getSlotLimit(slot)) - stackInSlot.getCount();
            if (stack.getCount() <= m) {
                if (!simulate) {
                    ItemStack copy = stack.copy();
                    copy.grow(stackInSlot.getCount());
                    setInventorySlotContents(slot1, copy);
                }
                return ItemStack.EMPTY;
            }
            ItemStack rest = stack.copy();
            if (simulate) {
                rest.shrink(m);
            } else {
                ItemStack copy = rest.split(m);
                copy.grow(stackInSlot.getCount());
                setInventorySlotContents(slot1, copy);
            }
            return rest;
        }
        if (!inv.canPlaceItemThroughFace(slot1, stack, side) || !inv.canPlaceItem(slot1, stack)) return stack;
        int m = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        if (m < stack.getCount()) {
            ItemStack rest = stack.copy();
            if (simulate) {
                rest.shrink(m);
            } else {
                setInventorySlotContents(slot1, rest.split(m));
            }
            return rest;
        }
        if (!simulate) setInventorySlotContents(slot1, stack.copy());
        return ItemStack.EMPTY;
    }

    private void setInventorySlotContents(int slot, ItemStack stack) {
        inv.setChanged();
        inv.setItem(slot, stack);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.EMPTY;
        int slot1 = getSlot(inv, slot, side);
        if (slot1 == -1) return ItemStack.EMPTY;
        ItemStack stackInSlot = inv.getItem(slot1);
        if (stackInSlot.isEmpty()) return ItemStack.EMPTY;
        if (!inv.canTakeItemThroughFace(slot1, stackInSlot, side)) return ItemStack.EMPTY;
        if (simulate) return stackInSlot.copyWithCount(Math.min(stackInSlot.getCount(), amount));
        ItemStack extracted = inv.removeItem(slot1, Math.min(stackInSlot.getCount(), amount));
        inv.setChanged();
        return extracted;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }
}
