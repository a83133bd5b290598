// Stand-in for Mekanism 10.7.19 mekanism.common.util.ChemicalUtil: only the members this project calls.
package mekanism.common.util;

public final class ChemicalUtil {
    private ChemicalUtil() {
    }

    /** Joules per mB of hydrogen, Mekanism's default. */
    public static long hydrogenEnergyDensity() {
        return 200L;
    }
}
