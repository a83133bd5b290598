/*
 * Defines the custom payload that carries an access action: a menu id, session, revision, a target
 * string, a role number and a network UUID, under the nexus_storage network_access_action type.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class NetworkAccessAction(
    val menu: Int,
    val session: UUID,
    val revision: Long,
    val target: String,
    val role: Int,
    val network: UUID
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<NetworkAccessAction> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<NetworkAccessAction>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "network_access_action")
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, NetworkAccessAction> = StreamCodec.of(
            { b, p ->
                b.writeVarInt(p.menu); b.writeUUID(p.session); b.writeLong(p.revision);
                // Target is capped at 48 characters on both sides: writeUtf throws on a longer
                // string and readUtf(48) rejects one, so the two limits must match.
                b.writeUtf(p.target, 48); b.writeVarInt(p.role); b.writeUUID(p.network)
            },
            { b ->
                NetworkAccessAction(
                    b.readVarInt(),
                    b.readUUID(),
                    b.readLong(),
                    b.readUtf(48),
                    b.readVarInt(),
                    b.readUUID()
                )
            }
        )
    }
}
