// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.foundation.inventory.MultiSlotAccess: only the members this project calls.
package com.enderio.enderio.foundation.inventory;

import java.util.List;
import java.util.stream.IntStream;

/** Consecutive slots of a machine's inventory. */
public final class MultiSlotAccess {
    private final List<SingleSlotAccess> accesses;

    public MultiSlotAccess(int first, int count) {
        accesses = IntStream.range(first, first + count).mapToObj(SingleSlotAccess::new).toList();
    }

    public List<SingleSlotAccess> getAccesses() {
        return accesses;
    }
}
