// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.PacketDistributor: only the members this project calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads encoded through their StreamCodec; the bytes go to a receiver the host may replace. */
public final class PacketDistributor {
    /** Delivers encoded payload bytes: to the server from player, or to player's client. */
    @FunctionalInterface
    public interface Receiver {
        void receive(boolean toServer, Player player, ByteBuf data);
    }

    /** The default decodes at once and runs the handler of the other side. */
    public static Receiver receiver = NetworkRegistry::handle;
    /** The player on whose behalf the client sends to the server; set by the host. */
    public static Player localPlayer;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        send(true, localPlayer, payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(false, player, payload);
    }

    /** Every other player in the entity's level is treated as tracking it. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : ((ServerLevel) entity.level()).players()) {
            if (player != entity) sendToPlayer(player, payload);
        }
    }

    private static void send(boolean toServer, Player player, CustomPacketPayload payload) {
        receiver.receive(toServer, player, NetworkRegistry.encode(payload, toServer, player));
    }
}
