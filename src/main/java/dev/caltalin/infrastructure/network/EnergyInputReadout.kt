package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Energy input telemetry: number of served controllers, energy received against its limit,
 * and the stored amount against its capacity.
 */
data class EnergyInputReadout(
    val servers: Int,
    val received: Long,
    val limit: Long,
    val stored: Long,
    val capacity: Long
) {
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(servers); buffer.writeLong(received)
        buffer.writeLong(limit); buffer.writeLong(stored); buffer.writeLong(capacity)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): EnergyInputReadout {
            val servers = buffer.readVarInt()
            require(servers >= 0)
            val values = List(4) { buffer.readLong().also { require(it >= 0L) } }
            require(values[2] <= values[3])
            return EnergyInputReadout(servers, values[0], values[1], values[2], values[3])
        }
    }
}
