// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.fluid.MultiTankComponent: only the members this project calls.
package com.hrznstudio.titanium.component.fluid;

import java.util.ArrayList;
import java.util.List;

/** The tanks of a machine. */
public class MultiTankComponent {
    private final List<FluidTankComponent<?>> tanks = new ArrayList<>();

    public void add(FluidTankComponent<?> tank) {
        tanks.add(tank);
    }

    public List<FluidTankComponent<?>> getTanks() {
        return tanks;
    }
}
