// Stand-in for Mekanism 10.7.19 mekanism.api.heat.IHeatHandler: only the members this project calls.
package mekanism.api.heat;

/** A block's heat capacitors; another mod's heater hands heat to it. */
public interface IHeatHandler {
    int getHeatCapacitorCount();

    void handleHeat(double transfer);
}
