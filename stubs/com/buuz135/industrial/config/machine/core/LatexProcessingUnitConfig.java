// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.config.machine.core.LatexProcessingUnitConfig: only the members this project calls.
package com.buuz135.industrial.config.machine.core;

public class LatexProcessingUnitConfig {
    public static int powerPerTick = 20;
}
