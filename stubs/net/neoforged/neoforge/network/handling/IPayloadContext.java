// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.handling.IPayloadContext: only the members this project calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server side, the receiving client's player on the client side. */
    Player player();
}
