// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.FactoryInputInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot;

import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class FactoryInputInventorySlot extends InputInventorySlot {
    public FactoryInputInventorySlot(Predicate<ItemStack> valid, Runnable listener) {
        super(valid, listener);
    }
}
