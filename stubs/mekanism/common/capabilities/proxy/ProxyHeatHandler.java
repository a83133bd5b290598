// Stand-in for Mekanism 10.7.19 mekanism.common.capabilities.proxy.ProxyHeatHandler: only the members this project calls.
package mekanism.common.capabilities.proxy;

import mekanism.api.heat.IHeatHandler;

public class ProxyHeatHandler implements IHeatHandler {
    private final IHeatHandler internal;

    public ProxyHeatHandler(IHeatHandler internal) {
        this.internal = internal;
    }

    @Override
    public int getHeatCapacitorCount() {
        return internal.getHeatCapacitorCount();
    }

    @Override
    public void handleHeat(double transfer) {
        // Forwarded without a side or a read-only check, unlike Mekanism's proxy.
        internal.handleHeat(transfer);
    }
}
