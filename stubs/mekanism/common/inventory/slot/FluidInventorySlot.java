// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.FluidInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot;

/** A slot for a fluid container that fills or drains the machine's tank. */
public class FluidInventorySlot extends BasicInventorySlot {
    public FluidInventorySlot(Runnable listener) {
        super(stack -> true, true, true, listener);
    }
}
