// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.inventory.InventoryComponent: only the members this project calls.
package com.hrznstudio.titanium.component.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

/** A named group of item slots of a machine. */
public class InventoryComponent<T> extends ItemStackHandler {
    private final String name;

    public InventoryComponent(String name, int xPos, int yPos, int size) {
        super(size);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
