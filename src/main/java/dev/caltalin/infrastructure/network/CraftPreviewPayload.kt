/*
 * Carries a crafting preview to the client as a custom packet: menu id, session, optional token,
 * up to 80 text lines, optional readouts, strategy and a position in a multi-part stream. The
 * decoder builds the object through the primary constructor, so the init checks apply to both
 * locally built and decoded payloads. CODEC writes each nullable field as a presence boolean
 * followed by its value, and the reader must consume fields in exactly that order.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.production.ProductionStrategy
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class CraftPreviewPayload(
    val menuId: Int,
    val session: UUID,
    val token: UUID?,
    val lines: List<Component>,
    val suggestedQuantity: Int? = null,
    val inspection: Boolean = false,
    val graph: CraftGraphReadout? = null,
    val machine: MachineReadout? = null,
    val job: JobReadout? = null,
    val stream: UUID? = null,
    val part: Int = 0,
    val parts: Int = 1,
    val strategy: ProductionStrategy? = null,
    val optimizationLimited: Boolean = false,
) : CustomPacketPayload {
    init {
        require(lines.size <= MAX_LINES)
        // Parts count from 0, and a split preview needs a stream id: part 2 of 3 with a stream
        // passes, while parts 2 with a null stream fails.
        require(parts in 1..1024 && part in 0 until parts && (parts == 1 || stream != null))
        // Because && binds tighter than ||, a non-null quantity must lie in 0..64_000 and is
        // allowed only without a token: 10 with a null token passes, 10 with a token fails.
        require(suggestedQuantity == null || suggestedQuantity in 0..64_000 && token == null)
        // An inspection preview carries neither a token nor a suggested quantity.
        require(!inspection || token == null && suggestedQuantity == null)
        // optimizationLimited is valid only alongside a strategy.
        require(!optimizationLimited || strategy != null)
    }
    override fun type(): CustomPacketPayload.Type<CraftPreviewPayload> = TYPE

    companion object {
        const val MAX_LINES = 80
        val TYPE = CustomPacketPayload.Type<CraftPreviewPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "craft_preview"))
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, CraftPreviewPayload> = StreamCodec.of(
            { buffer, payload ->
                buffer.writeVarInt(payload.menuId)
                buffer.writeUUID(payload.session)
                // Each optional field is a boolean flag, and its value follows only when the flag
                // is true.
                buffer.writeBoolean(payload.token != null)
                payload.token?.let(buffer::writeUUID)
                buffer.writeVarInt(payload.lines.size)
                payload.lines.forEach { ComponentSerialization.STREAM_CODEC.encode(buffer, it) }
                buffer.writeBoolean(payload.suggestedQuantity != null)
                payload.suggestedQuantity?.let(buffer::writeVarInt)
                buffer.writeBoolean(payload.inspection)
                buffer.writeBoolean(payload.graph != null)
                payload.graph?.let { CraftGraphReadout.CODEC.encode(buffer, it) }
                buffer.writeBoolean(payload.machine != null)
                payload.machine?.write(buffer)
                buffer.writeBoolean(payload.job != null)
                payload.job?.write(buffer)
                buffer.writeBoolean(payload.stream != null)
                payload.stream?.let(buffer::writeUUID)
                buffer.writeVarInt(payload.part)
                buffer.writeVarInt(payload.parts)
                buffer.writeBoolean(payload.strategy != null)
                payload.strategy?.let(buffer::writeEnum)
                buffer.writeBoolean(payload.optimizationLimited)
            },
            {
                val menu = it.readVarInt()
                val session = it.readUUID()
                val token = if (it.readBoolean()) it.readUUID() else null
                val count = it.readVarInt()
                // The count is checked before the list is allocated, so a count above 80 stops
                // decoding with IllegalArgumentException.
                require(count in 0..MAX_LINES)
                // Kotlin evaluates arguments left to right, so these inline reads follow the
                // encoder's write order, and reordering the arguments would misread the buffer.
                CraftPreviewPayload(menu, session, token, List(count) { _ -> ComponentSerialization.STREAM_CODEC.decode(it) }, if (it.readBoolean()) it.readVarInt() else null, it.readBoolean(), if (it.readBoolean()) CraftGraphReadout.CODEC.decode(it) else null, if (it.readBoolean()) MachineReadout.read(it) else null, if (it.readBoolean()) JobReadout.read(it) else null, if (it.readBoolean()) it.readUUID() else null, it.readVarInt(), it.readVarInt(), if (it.readBoolean()) it.readEnum(ProductionStrategy::class.java) else null, it.readBoolean())
            }
        )
    }
}
