/*
 * Carries a menu id and a session UUID as a custom packet payload under the
 * nexus_storage:creature_browse type, encoded by a hand-written stream codec.
 */
package dev.caltalin.infrastructure.creature

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class CreatureBrowsePayload(
    val menu: Int,
    val session: UUID,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<CreatureBrowsePayload> = TYPE

    companion object {
        val TYPE: CustomPacketPayload.Type<CreatureBrowsePayload> =
            CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_browse"))

        val CODEC: StreamCodec<RegistryFriendlyByteBuf, CreatureBrowsePayload> = StreamCodec.of(
            { buffer, payload ->
                buffer.writeVarInt(payload.menu)
                buffer.writeUUID(payload.session)
            },
            {
                // Fields are read in the order they are written, VarInt menu then UUID, so the
                // writer and the reader must change together.
                CreatureBrowsePayload(
                    menu = it.readVarInt(),
                    session = it.readUUID(),
                )
            },
        )
    }
}
