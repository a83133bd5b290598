// Stand-in for Placebo (Hostile Neural Networks 6.5.1) dev.shadowsoffire.placebo.cap.InternalItemHandler: only the members this project calls.
package dev.shadowsoffire.placebo.cap;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Slots whose owner takes from them directly, whatever the slots let automation take. */
public class InternalItemHandler extends ItemStackHandler {
    public InternalItemHandler(int size) {
        super(size);
    }

    public ItemStack extractItemInternal(int slot, int amount, boolean simulate) {
        return super.extractItem(slot, amount, simulate);
    }
}
