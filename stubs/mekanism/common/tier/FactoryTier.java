// Stand-in for Mekanism 10.7.19 mekanism.common.tier.FactoryTier: only the members this project calls.
package mekanism.common.tier;

public enum FactoryTier {
    BASIC(3),
    ADVANCED(5),
    ELITE(7),
    ULTIMATE(9);

    public final int processes;

    FactoryTier(int processes) {
        this.processes = processes;
    }
}
