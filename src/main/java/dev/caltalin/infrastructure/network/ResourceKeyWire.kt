/*
 * Encodes a nullable ResourceKey as a boolean presence flag, followed only when present by its
 * type value, id and components strings, capped at 256, 512 and 16 * 1024 characters; read
 * consumes them in that same order.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.network.RegistryFriendlyByteBuf

/** Writes and reads an optional resource key, prefixed by a presence flag. */
object ResourceKeyWire {
    fun write(buffer: RegistryFriendlyByteBuf, key: ResourceKey?) {
        buffer.writeBoolean(key != null)
        if (key != null) {
            buffer.writeUtf(key.type.value, 256)
            buffer.writeUtf(key.id, 512)

            buffer.writeUtf(key.components, 16 * 1024)
        }
    }

    /**
     * A false flag yields null without consuming any further bytes.
     */
    fun read(buffer: RegistryFriendlyByteBuf): ResourceKey? =
        if (buffer.readBoolean()) {
            ResourceKey(
                ResourceTypeId(buffer.readUtf(256)),
                buffer.readUtf(512),
                buffer.readUtf(16 * 1024),
            )
        } else {
            null
        }
}
