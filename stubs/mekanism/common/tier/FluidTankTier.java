// Stand-in for Mekanism 10.7.19 mekanism.common.tier.FluidTankTier: only the members this project calls.
package mekanism.common.tier;

public enum FluidTankTier {
    BASIC(32_000),
    ADVANCED(64_000),
    ELITE(128_000),
    ULTIMATE(256_000),
    CREATIVE(Integer.MAX_VALUE);

    public final int storage;

    FluidTankTier(int storage) {
        this.storage = storage;
    }
}
