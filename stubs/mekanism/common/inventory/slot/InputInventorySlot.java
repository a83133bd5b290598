// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.InputInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot;

import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class InputInventorySlot extends BasicInventorySlot {
    public InputInventorySlot(Predicate<ItemStack> valid, Runnable listener) {
        super(valid, true, false, listener);
    }
}
