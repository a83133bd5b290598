/*
 * Carries a single filter slot change, tagged with a menu id, a session and a revision number, as
 * a custom packet. The codec writes menu, session, revision, slot and key in that order and reads
 * them back in the same order. The key may be null, and ResourceKeyWire handles how it is encoded.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** Revisioned filter change for a single slot. */
data class TransferFilterPayload(
    val menu: Int,
    val session: UUID,
    val revision: Long,
    val slot: Int,
    val key: ResourceKey?,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TransferFilterPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TransferFilterPayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "transfer_filter"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TransferFilterPayload> = StreamCodec.of(
            { buffer, value ->
                buffer.writeVarInt(value.menu)
                buffer.writeUUID(value.session)
                buffer.writeLong(value.revision)
                // The slot is a VarInt, so small indices take one byte, and no range check is made
                // here.
                buffer.writeVarInt(value.slot)
                ResourceKeyWire.write(buffer, value.key)
            },
            {
                TransferFilterPayload(
                    it.readVarInt(),
                    it.readUUID(),
                    it.readLong(),
                    it.readVarInt(),
                    ResourceKeyWire.read(it),
                )
            },
        )
    }
}
