// Stand-in for Ender IO 8.2.12-beta com.enderio.enderio.content.machines.alloy.AlloySmelterMode: only the members this project calls.
package com.enderio.enderio.content.machines.alloy;

/** Which recipes the alloy smelter runs. */
public enum AlloySmelterMode {
    ALL,
    ALLOYS,
    FURNACE;

    public boolean canAlloy() {
        return this != FURNACE;
    }
}
