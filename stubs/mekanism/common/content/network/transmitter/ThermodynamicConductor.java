// Stand-in for Mekanism 10.7.19 mekanism.common.content.network.transmitter.ThermodynamicConductor: only the members this project calls.
package mekanism.common.content.network.transmitter;

import mekanism.api.heat.HeatAPI;
import mekanism.api.heat.IHeatHandler;
import mekanism.common.capabilities.heat.VariableHeatCapacitor;

/** A conductor's heat: one capacitor that starts at room temperature and takes the heat handed to it. */
public class ThermodynamicConductor implements IHeatHandler {
    public final VariableHeatCapacitor buffer;
    private final Runnable listener;

    public ThermodynamicConductor(double heatCapacity, Runnable listener) {
        this.buffer = new VariableHeatCapacitor(heatCapacity, HeatAPI.AMBIENT_TEMP);
        this.listener = listener;
    }

    @Override
    public int getHeatCapacitorCount() {
        return 1;
    }

    @Override
    public void handleHeat(double transfer) {
        buffer.setHeat(buffer.getHeat() + transfer);
        listener.run();
    }
}
