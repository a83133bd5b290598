// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.ComponentSerialization: only the members this project calls.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    // Carried as the component's JSON text; the real game sends it as NBT.
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
        (buffer, component) -> buffer.writeUtf(Component.Serializer.toJson(component, buffer.registryAccess()), 262144),
        buffer -> Component.Serializer.fromJson(buffer.readUtf(262144), buffer.registryAccess()));
}
