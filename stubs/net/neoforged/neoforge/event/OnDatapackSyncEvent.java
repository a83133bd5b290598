// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.OnDatapackSyncEvent: only the members this project calls.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The player who joined, or null when the datapacks were reloaded for everyone. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
