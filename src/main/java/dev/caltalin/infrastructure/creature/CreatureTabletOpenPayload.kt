/*
 * Carries a single inventory slot number under the nexus_storage:creature_tablet_open payload
 * type. The codec writes the slot as a variable-length int and reads it back into a new payload,
 * so small slot numbers take one byte.
 */
package dev.caltalin.infrastructure.creature

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class CreatureTabletOpenPayload(val slot: Int) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<CreatureTabletOpenPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<CreatureTabletOpenPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_tablet_open"))
        /**
         * Writer and reader handle only the slot, in the same order.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, CreatureTabletOpenPayload> = StreamCodec.of(
            { buf, value -> buf.writeVarInt(value.slot) },
            { buf -> CreatureTabletOpenPayload(buf.readVarInt()) },
        )
    }
}
