/*
 * A network payload asking for a page of a searchable panel library for one menu and session, with
 * a list of referenced resource keys. Its constructor enforces size limits, so instances built
 * locally and instances decoded from the wire meet the same bounds. The codec writes fields in a
 * fixed order and the reader reads them back in that same order.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.infrastructure.network.ResourceKeyWire
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import java.util.UUID

data class PanelLibraryQuery(
    val menu: Int,
    val session: UUID,
    val offset: Int,
    val search: String,
    val references: List<ResourceKey>,
    val generation: Long = 0L
) : CustomPacketPayload {
    init {
        // A violation throws IllegalArgumentException, which also aborts a decode.
        require(generation >= 0L && offset >= 0 && search.length <= 128 && references.size <= 64)
        // Total byte budget of all referenced items must stay within the payload limit.
        require(references.sumOf { PanelRun.Item(it).byteBudget } <= PanelDocument.MAX_CONTENT_BYTES)
    }

    override fun type(): CustomPacketPayload.Type<PanelLibraryQuery> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<PanelLibraryQuery>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "panel_library_query")
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, PanelLibraryQuery> = StreamCodec.of(
            { output, packet ->
                output.writeVarInt(packet.menu)
                output.writeUUID(packet.session)
                // Generation goes on the wire before offset, unlike the constructor's order, so
                // any change here must be mirrored in the reader.
                output.writeVarLong(packet.generation)
                output.writeVarInt(packet.offset)
                output.writeUtf(packet.search, 128)
                output.writeVarInt(packet.references.size)
                packet.references.forEach { ResourceKeyWire.write(output, it) }
            },
            { input ->
                val menu = input.readVarInt()
                val session = input.readUUID()
                val generation = input.readVarLong()
                val offset = input.readVarInt()
                val search = input.readUtf(128)
                val count = input.readVarInt()
                // Checking the count before allocating stops a negative or huge count from sizing
                // the list.
                require(count in 0..64)
                // A null key fails the decode, and the init checks run again on the decoded
                // values.
                PanelLibraryQuery(menu, session, offset, search, MutableList(count) { requireNotNull(ResourceKeyWire.read(input)) }, generation)
            }
        )
    }
}
