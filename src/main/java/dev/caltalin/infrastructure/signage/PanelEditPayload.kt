/*
 * Sends a panel edit over the network as a custom payload holding a menu id, session UUID,
 * revision and panel document. The codec writes these four fields in a fixed order and reads them
 * back in the same order, passing the document body to PanelDocumentCodec.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import java.util.UUID

/** Menu-correlated, versioned panel edit intent. */
data class PanelEditPayload(
    val menu: Int,
    val session: UUID,
    val revision: Long,
    val document: PanelDocument,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PanelEditPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<PanelEditPayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "information_panel"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, PanelEditPayload> = object : StreamCodec<RegistryFriendlyByteBuf, PanelEditPayload> {
            // Reads must match encode's order exactly: var-int, UUID, long, then document.
            // Swapping any step shifts every later field.
            override fun decode(buffer: RegistryFriendlyByteBuf) = PanelEditPayload(
                buffer.readVarInt(),
                buffer.readUUID(),
                buffer.readLong(),
                PanelDocumentCodec.read(buffer),
            )
            override fun encode(buffer: RegistryFriendlyByteBuf, value: PanelEditPayload) {
                // A var-int stores small ids compactly, so menu 5 takes one byte, while a negative
                // id takes five.
                buffer.writeVarInt(value.menu)
                buffer.writeUUID(value.session)
                buffer.writeLong(value.revision)
                PanelDocumentCodec.write(buffer, value.document)
            }
        }
    }
}
