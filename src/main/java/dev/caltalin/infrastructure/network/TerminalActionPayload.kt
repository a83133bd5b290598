/*
 * Carries one terminal request from a menu as a custom packet payload, identified by TYPE and
 * serialized by CODEC. The stream carries no field tags, so the encoder and decoder must keep the
 * same field order. The optional token is sent as a presence flag, followed by the UUID only when
 * the token is present. The defaults let a caller build a payload that names only the fields its
 * action uses.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.production.ProductionStrategy
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class TerminalActionPayload(
    val menuId: Int,
    val session: UUID,
    val revision: Long,
    val action: TerminalAction,
    val row: Int = 0,
    val query: String = "",
    val quantity: Int = 1,
    val token: UUID? = null,
    val strategy: ProductionStrategy = ProductionStrategy.BALANCED,
    val autoCraftBucket: Boolean = false,
    val autoCraftTank: Boolean = false,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalActionPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TerminalActionPayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_action"),
        )
        /**
         * The writer and reader mirror each other field by field, so a new field must be inserted
         * at the same position in both lambdas.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalActionPayload> = StreamCodec.of(
            { buffer, packet ->
                buffer.writeVarInt(packet.menuId)
                buffer.writeUUID(packet.session)
                buffer.writeLong(packet.revision)
                // Enums travel as their ordinal, so both sides must share the same constant order
                // for TerminalAction and ProductionStrategy.
                buffer.writeEnum(packet.action)
                buffer.writeVarInt(packet.row)
                // The 64-character cap applies on both sides: a longer query fails to encode, and
                // the reader rejects any string above 64.
                buffer.writeUtf(packet.query, 64)
                buffer.writeVarInt(packet.quantity)
                // This is the presence flag: false means the next value read is the strategy enum,
                // and true means a UUID comes first.
                buffer.writeBoolean(packet.token != null)
                packet.token?.let(buffer::writeUUID)
                buffer.writeEnum(packet.strategy)
                buffer.writeBoolean(packet.autoCraftBucket)
                buffer.writeBoolean(packet.autoCraftTank)
            },
            { buffer ->
                TerminalActionPayload(
                    menuId = buffer.readVarInt(),
                    session = buffer.readUUID(),
                    revision = buffer.readLong(),
                    action = buffer.readEnum(TerminalAction::class.java),
                    row = buffer.readVarInt(),
                    query = buffer.readUtf(64),
                    quantity = buffer.readVarInt(),
                    token = if (buffer.readBoolean()) buffer.readUUID() else null,
                    strategy = buffer.readEnum(ProductionStrategy::class.java),
                    autoCraftBucket = buffer.readBoolean(),
                    autoCraftTank = buffer.readBoolean(),
                )
            },
        )
    }
}
