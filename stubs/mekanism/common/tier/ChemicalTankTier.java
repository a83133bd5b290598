// Stand-in for Mekanism 10.7.19 mekanism.common.tier.ChemicalTankTier: only the members this project calls.
package mekanism.common.tier;

public enum ChemicalTankTier {
    BASIC(64_000),
    ADVANCED(256_000),
    ELITE(1_024_000),
    ULTIMATE(8_192_000),
    CREATIVE(Long.MAX_VALUE);

    public final long storage;

    ChemicalTankTier(long storage) {
        this.storage = storage;
    }
}
