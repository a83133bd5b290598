// Stand-in for Mekanism 10.7.19 mekanism.api.heat.HeatAPI: only the members this project calls.
package mekanism.api.heat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class HeatAPI {
    /** Room temperature in kelvin, the same everywhere in this stand-in. */
    public static final double AMBIENT_TEMP = 300;

    private HeatAPI() {
    }

    public static double getAmbientTemp(Level level, BlockPos pos) {
        return AMBIENT_TEMP;
    }
}
