/*
 * Carries a resource key across the network together with its display name, sprite, color and
 * unit. project builds a readout from the registered resource type's display when that type is a
 * NexusVisualResourceType. supported also accepts item and fluid types without consulting the
 * registry. write and read share one fixed field order: the key's three strings with the same caps
 * ResourceKeyWire uses, then the name through the component stream codec, the sprite location, the
 * color int, and a unit string capped at 24 characters. writeOptional and readOptional wrap this
 * encoding with a leading presence flag.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.NexusVisualResourceType
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.resources.ResourceLocation

/** A visual projection of a resource key: display name, sprite, color and unit. */
data class ResourceVisualReadout(
    val key: ResourceKey,
    val name: Component,
    val sprite: ResourceLocation,
    val color: Int,
    val unit: String,
) {
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(key.type.value, 256)
        buffer.writeUtf(key.id, 512)
        buffer.writeUtf(key.components, 16 * 1024)
        ComponentSerialization.STREAM_CODEC.encode(buffer, name)
        buffer.writeResourceLocation(sprite)
        buffer.writeInt(color)
        buffer.writeUtf(unit, 24)
    }

    companion object {
        /**
         * Returns null for any key whose type definition in the registry is not a
         * NexusVisualResourceType.
         */
        fun project(key: ResourceKey): ResourceVisualReadout? {
            val definition = NexusExtensions.registry.resourceType(key.type)
            return if (definition is NexusVisualResourceType) {
                val display = definition.display(key)
                ResourceVisualReadout(
                    key,
                    display.name,
                    display.sprite,
                    display.color,
                    display.unit,
                )
            } else {
                null
            }
        }

        fun supported(key: ResourceKey): Boolean =
            key.type == ResourceTypeId.ITEM ||
                key.type == ResourceTypeId.FLUID ||
                NexusExtensions.registry.resourceType(key.type) is NexusVisualResourceType

        /**
         * The field order and length caps mirror write exactly, so a change to one must be made in
         * the other.
         */
        fun read(buffer: RegistryFriendlyByteBuf): ResourceVisualReadout =
            ResourceVisualReadout(
                ResourceKey(
                    ResourceTypeId(buffer.readUtf(256)),
                    buffer.readUtf(512),
                    buffer.readUtf(16 * 1024),
                ),
                ComponentSerialization.STREAM_CODEC.decode(buffer),
                buffer.readResourceLocation(),
                buffer.readInt(),
                buffer.readUtf(24),
            )

        /**
         * When value is null, only the false flag is written, because value?.write skips the body.
         */
        fun writeOptional(buffer: RegistryFriendlyByteBuf, value: ResourceVisualReadout?) {
            buffer.writeBoolean(value != null)
            value?.write(buffer)
        }

        fun readOptional(buffer: RegistryFriendlyByteBuf): ResourceVisualReadout? =
            if (buffer.readBoolean()) read(buffer) else null
    }
}
