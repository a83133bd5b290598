// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.registration.NetworkRegistry: only the members this project calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered payload types: their codec and the handler of each side that may receive them. */
public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
            IPayloadHandler<?> serverHandler, IPayloadHandler<?> clientHandler) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, IPayloadHandler<T> clientHandler) {
        PAYLOADS.put(type.id(), new Registration(codec, serverHandler, clientHandler));
    }

    /** Writes the payload's id and then the payload through its registered codec. */
    @SuppressWarnings("unchecked")
    public static ByteBuf encode(CustomPacketPayload payload, boolean toServer, Player player) {
        ResourceLocation id = payload.type().id();
        Registration registration = PAYLOADS.get(id);
        if (registration == null) throw new IllegalStateException("Unknown payload " + id);
        if ((toServer ? registration.serverHandler() : registration.clientHandler()) == null) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        ByteBuf data = Unpooled.buffer();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(data, player.registryAccess());
        buffer.writeResourceLocation(id);
        ((StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(buffer, payload);
        return data;
    }

    /** Decodes the payload from the bytes and runs the handler of the receiving side, with the given player as context. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handle(boolean toServer, Player player, ByteBuf data) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(data, player.registryAccess());
        ResourceLocation id = buffer.readResourceLocation();
        Registration registration = PAYLOADS.get(id);
        CustomPacketPayload payload = registration.codec().decode(buffer);
        if (data.isReadable()) throw new IllegalStateException("Payload " + id + " left " + data.readableBytes() + " bytes unread");
        IPayloadHandler handler = toServer ? registration.serverHandler() : registration.clientHandler();
        // The handler's context here supplies only the player, whereas the NeoForge payload
        // context also exposes the connection and supports replies and enqueued work.
        handler.handle(payload, () -> player);
    }
}
