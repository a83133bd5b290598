// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.energy.EnergyStorageComponent: only the members this project calls.
package com.hrznstudio.titanium.component.energy;

import net.neoforged.neoforge.energy.EnergyStorage;

/** A machine's energy buffer. */
public class EnergyStorageComponent extends EnergyStorage {
    public EnergyStorageComponent(int capacity) {
        super(capacity);
    }
}
