// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Collects the listeners that each client resource reload runs. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** For the client: the listeners registered. */
    public List<ResourceManagerReloadListener> listeners() {
        return listeners;
    }
}
