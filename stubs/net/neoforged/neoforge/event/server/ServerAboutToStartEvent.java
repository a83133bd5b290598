// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.server.ServerAboutToStartEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
