// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
