// Stand-in for NeoForge 21.1 net.neoforged.bus.api.BusBuilder: only the members the host example calls.
package net.neoforged.bus.api;

import net.neoforged.bus.EventBus;

public final class BusBuilder {
    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new EventBus();
    }
}
