/*
 * Serializes a wireless status snapshot of range, anchor id, dimension name and connection flag
 * into a network buffer, and rebuilds it from one.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.WirelessRange
import net.minecraft.network.RegistryFriendlyByteBuf
import java.util.UUID

data class WirelessReadout(
    val range: WirelessRange,
    val anchor: UUID,
    val dimension: String,
    val connected: Boolean,
) {
    /**
     * Fields must be written in the same order and with the same 256 length cap that read uses,
     * because the buffer carries no field tags.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeEnum(range)
        buffer.writeUUID(anchor)
        buffer.writeUtf(dimension, 256)
        buffer.writeBoolean(connected)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): WirelessReadout =
            WirelessReadout(
                range = buffer.readEnum(WirelessRange::class.java),
                anchor = buffer.readUUID(),
                dimension = buffer.readUtf(256),
                connected = buffer.readBoolean(),
            )
    }
}
