// Stand-in for Cucumber (Mystical Agriculture 8.0.28's library) com.blakebr0.cucumber.inventory.BaseItemStackHandler: only the members this project calls.
package com.blakebr0.cucumber.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

/** A machine's slots; the machine tells what changed. */
public class BaseItemStackHandler extends ItemStackHandler {
    private final Runnable onChanged;

    public BaseItemStackHandler(int size, Runnable onChanged) {
        super(size);
        this.onChanged = onChanged;
    }

    @Override
    protected void onContentsChanged(int slot) {
        onChanged.run();
    }
}
