// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.config.machine.core.DissolutionChamberConfig: only the members this project calls.
package com.buuz135.industrial.config.machine.core;

public class DissolutionChamberConfig {
    public static int powerPerTick = 60;
}
