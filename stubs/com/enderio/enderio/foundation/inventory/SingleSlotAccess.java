// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.foundation.inventory.SingleSlotAccess: only the members this project calls.
package com.enderio.enderio.foundation.inventory;

/** One slot of a machine's inventory, by index. */
public final class SingleSlotAccess {
    private final int index;

    public SingleSlotAccess(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
