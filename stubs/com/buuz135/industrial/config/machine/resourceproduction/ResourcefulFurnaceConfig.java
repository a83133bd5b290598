// Stand-in for Industrial Foregoing 1.21-3.6.39 com.buuz135.industrial.config.machine.resourceproduction.ResourcefulFurnaceConfig: only the members this project calls.
package com.buuz135.industrial.config.machine.resourceproduction;

public class ResourcefulFurnaceConfig {
    public static int powerPerTick = 40;
    public static int maxEssenceTankSize = 8000;
}
