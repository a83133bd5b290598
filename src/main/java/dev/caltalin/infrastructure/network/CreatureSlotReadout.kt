/*
 * Holds a creature's UUID, display name and NBT preview, and writes or reads an optional instance
 * as a presence boolean followed by the UUID, name component and tag.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization

data class CreatureSlotReadout(
    val representative: UUID,
    val name: Component,
    val preview: CompoundTag
) {
    init {
        // Limits the preview to 8,192 bytes by sizeInBytes, and since readOptional builds through
        // this constructor, an oversized decoded tag is rejected too.
        require(preview.sizeInBytes() <= MAX_BYTES)
    }

    companion object {
        const val MAX_BYTES = 8_192L

        fun writeOptional(buffer: RegistryFriendlyByteBuf, value: CreatureSlotReadout?) {
            buffer.writeBoolean(value != null)
            if (value != null) {
                buffer.writeUUID(value.representative)
                ComponentSerialization.STREAM_CODEC.encode(buffer, value.name)
                buffer.writeNbt(value.preview)
            }
        }

        fun readOptional(buffer: RegistryFriendlyByteBuf): CreatureSlotReadout? = if (buffer.readBoolean()) CreatureSlotReadout(buffer.readUUID(), ComponentSerialization.STREAM_CODEC.decode(buffer), checkNotNull(buffer.readNbt())) else null
    }
}
