/*
 * Carries the whole filter state of one menu, which is exactly nine slot keys, each possibly null,
 * plus the menu id, session and revision. The writer emits the keys one after another with no
 * count prefix, and the reader always rebuilds a list of nine, so both sides depend on that fixed
 * size.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** Complete nine-slot filter state for one menu. */
data class TransferFilterStatePayload(
    val menu: Int,
    val session: UUID,
    val revision: Long,
    val keys: List<ResourceKey?>,
) : CustomPacketPayload {
    /**
     * Any other list size fails at construction with IllegalArgumentException, because the wire
     * format has no length and a different count would throw the reader out of step.
     */
    init {
        require(keys.size == 9)
    }

    override fun type(): CustomPacketPayload.Type<TransferFilterStatePayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TransferFilterStatePayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "transfer_filter_state"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TransferFilterStatePayload> = StreamCodec.of(
            { buffer, value ->
                buffer.writeVarInt(value.menu)
                buffer.writeUUID(value.session)
                buffer.writeLong(value.revision)
                value.keys.forEach { ResourceKeyWire.write(buffer, it) }
            },
            { buffer ->
                TransferFilterStatePayload(
                    buffer.readVarInt(),
                    buffer.readUUID(),
                    buffer.readLong(),
                    List(9) { ResourceKeyWire.read(buffer) },
                )
            },
        )
    }
}
