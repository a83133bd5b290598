// Stand-in for Mekanism 10.7.19 mekanism.common.tier.BinTier: only the members this project calls.
package mekanism.common.tier;

public enum BinTier {
    BASIC,
    ADVANCED,
    ELITE,
    ULTIMATE,
    CREATIVE
}
