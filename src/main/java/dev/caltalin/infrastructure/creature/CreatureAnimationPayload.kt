/*
 * Describes a creature capture or release animation that is sent to the players tracking the
 * creature. It holds the entity's network id, whether the animation is a capture, the game tick it
 * ends at and a destination point.
 */
package dev.caltalin.infrastructure.creature

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3

data class CreatureAnimationPayload(
    val entity: Int,
    val capture: Boolean,
    val end: Long,
    val destination: Vec3,
) : CustomPacketPayload {
    override fun type() = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<CreatureAnimationPayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_animation"),
        )
        /**
         * The reader must mirror the writer exactly: a varint id, a boolean, a long end tick, then
         * the x, y and z doubles of the destination.
         */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, CreatureAnimationPayload>(
            { buffer, value ->
                buffer.writeVarInt(value.entity)
                buffer.writeBoolean(value.capture)
                buffer.writeLong(value.end)
                // The destination goes as three raw doubles, 24 bytes, and the reader rebuilds the
                // Vec3 from them in the same x, y, z order.
                buffer.writeDouble(value.destination.x); buffer.writeDouble(value.destination.y); buffer.writeDouble(value.destination.z)
            },
            {
                CreatureAnimationPayload(it.readVarInt(), it.readBoolean(), it.readLong(), Vec3(it.readDouble(), it.readDouble(), it.readDouble()))
            },
        )
    }
}
