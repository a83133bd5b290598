// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.heat.VariableHeatCapacitor: only the members this project calls.
package mekanism.common.capabilities.heat;

/** Heat in joules-kelvin over a capacity; its temperature is heat / capacity. */
public class VariableHeatCapacitor {
    private final double heatCapacity;
    private double heat;

    public VariableHeatCapacitor(double heatCapacity, double temperature) {
        this.heatCapacity = heatCapacity;
        this.heat = temperature * heatCapacity;
    }

    public double getHeat() {
        return heat;
    }

    public void setHeat(double heat) {
        this.heat = heat;
    }

    public double getHeatCapacity() {
        return heatCapacity;
    }
}
