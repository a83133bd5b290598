// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.FluidType: only the members this project calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final int lightLevel;

    public FluidType(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getLightLevel() {
        return lightLevel;
    }
}
