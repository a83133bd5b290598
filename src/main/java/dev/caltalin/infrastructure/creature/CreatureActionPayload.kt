/*
 * Carries a menu action as a custom network payload made of menu and action ids, a session UUID, a
 * number and an optional short string.
 */
package dev.caltalin.infrastructure.creature

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import java.util.UUID

data class CreatureActionPayload(
    val menu: Int,
    val session: UUID,
    val action: Int,
    val number: Int,
    val value: String = "",
) : CustomPacketPayload {
    override fun type() = TYPE
    companion object {
        val TYPE = CustomPacketPayload.Type<CreatureActionPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_action"))
        /**
         * Fields are written and read back in the same order, and the string is capped at 64
         * characters on both sides.
         */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, CreatureActionPayload>({ b, v ->
            b.writeVarInt(v.menu); b.writeUUID(v.session); b.writeVarInt(v.action); b.writeVarInt(v.number); b.writeUtf(v.value, 64)
        }, {
            CreatureActionPayload(it.readVarInt(), it.readUUID(), it.readVarInt(), it.readVarInt(), it.readUtf(64))
        })
    }
}
