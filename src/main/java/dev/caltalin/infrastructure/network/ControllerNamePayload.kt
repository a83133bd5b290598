/*
 * A custom packet payload carrying a new network name for an open controller menu, together with
 * the menu id and a session UUID. Its codec writes and reads the three fields in the same order.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** New name for the network of an open controller panel. */
data class ControllerNamePayload(
    val menu: Int,
    val session: UUID,
    val name: String,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<ControllerNamePayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<ControllerNamePayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "controller_name"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, ControllerNamePayload> = StreamCodec.of(
            { buffer, value ->
                buffer.writeVarInt(value.menu)
                buffer.writeUUID(value.session)
                // The name is limited to 48 characters on both sides; a longer string makes the
                // write or the read throw.
                buffer.writeUtf(value.name, 48)
            },
            { ControllerNamePayload(it.readVarInt(), it.readUUID(), it.readUtf(48)) },
        )
    }
}
