/*
 * Carries a list of resource keys with long amounts as a custom network payload registered under
 * TYPE, along with a menu id, a session UUID, an offset, a total, panel readings and a generation
 * counter. CODEC's writer and reader must handle the fields in exactly the same order.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.infrastructure.network.ResourceKeyWire
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import java.util.UUID

data class PanelLibraryState(
    val menu: Int,
    val session: UUID,
    val offset: Int,
    val total: Int,
    val items: List<Pair<ResourceKey, Long>>,
    val readings: PanelReadings,
    val generation: Long = 0L
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<PanelLibraryState> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<PanelLibraryState>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "panel_library_state")
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, PanelLibraryState> = StreamCodec.of(
            { output, packet ->
                output.writeVarInt(packet.menu)
                output.writeUUID(packet.session)
                // Generation is the constructor's last parameter but travels third, right after
                // session, and the reader takes it from that same slot. It defaults to 0.
                output.writeVarLong(packet.generation)
                output.writeVarInt(packet.offset)
                output.writeVarInt(packet.total)
                output.writeVarInt(packet.items.size)
                packet.items.forEach { (key, amount) ->
                    ResourceKeyWire.write(output, key)
                    output.writeVarLong(amount)
                }
                output.writeNbt(packet.readings.save(output.registryAccess()))
            },
            { input ->
                val menu = input.readVarInt()
                val session = input.readUUID()
                val generation = input.readVarLong()
                val offset = input.readVarInt()
                val total = input.readVarInt()
                val count = input.readVarInt()
                // Decoding rejects an item count outside 0..32 with IllegalArgumentException
                // before any list is allocated.
                require(count in 0..32)
                // Each element reads its key and then its amount, matching the writer's per-item
                // order. A null key aborts decoding.
                val items = MutableList(count) { requireNotNull(ResourceKeyWire.read(input)) to input.readVarLong() }
                // Readings arrive as the NBT tag that save produced with the registry access, so a
                // missing tag fails the decode.
                val readings = PanelReadings.load(requireNotNull(input.readNbt()), input.registryAccess())
                PanelLibraryState(menu, session, offset, total, items, readings, generation)
            }
        )
    }
}
