// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.inventory.MultiInventoryComponent: only the members this project calls.
package com.hrznstudio.titanium.component.inventory;

import java.util.ArrayList;
import java.util.List;

/** The item slot groups of a machine. */
public class MultiInventoryComponent {
    private final List<InventoryComponent<?>> inventoryHandlers = new ArrayList<>();

    public void add(InventoryComponent<?> inventory) {
        inventoryHandlers.add(inventory);
    }

    public List<InventoryComponent<?>> getInventoryHandlers() {
        return inventoryHandlers;
    }
}
