// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.ClientTickEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
