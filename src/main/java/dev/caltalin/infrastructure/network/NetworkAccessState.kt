/*
 * Defines the custom payload that sends a menu id, a session UUID and an NBT compound of access
 * state, under the nexus_storage network_access_state type.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class NetworkAccessState(val menu: Int, val session: UUID, val state: CompoundTag) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<NetworkAccessState> = TYPE
    companion object {
        val TYPE = CustomPacketPayload.Type<NetworkAccessState>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "network_access_state"))
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, NetworkAccessState> = StreamCodec.of(
            { b, p -> b.writeVarInt(p.menu); b.writeUUID(p.session); b.writeNbt(p.state) },
            { b -> NetworkAccessState(b.readVarInt(), b.readUUID(), checkNotNull(b.readNbt())) }
        )
    }
}
