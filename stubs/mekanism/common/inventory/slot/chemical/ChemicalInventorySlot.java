// Stand-in for Mekanism 10.7.19 mekanism.common.inventory.slot.chemical.ChemicalInventorySlot: only the members this project calls.
package mekanism.common.inventory.slot.chemical;

import mekanism.common.inventory.slot.BasicInventorySlot;

/** A slot for a chemical container that fills or drains the machine's tank. */
public class ChemicalInventorySlot extends BasicInventorySlot {
    public ChemicalInventorySlot(Runnable listener) {
        super(stack -> true, true, true, listener);
    }
}
