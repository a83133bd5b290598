// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.OutputInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot;

public class OutputInventorySlot extends BasicInventorySlot {
    public OutputInventorySlot(Runnable listener) {
        super(stack -> true, false, true, listener);
    }
}
