/*
 * Carries network-wide server counts and memory and power totals as six variable-length numbers.
 * write and read use the same fixed order. read throws IllegalArgumentException on negative or
 * inconsistent values, so a malformed packet fails on decode.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf

/** Totals over every server of a network: members, memory and power. */
data class ClusterReadout(
    val servers: Int,
    val online: Int,
    val used: Long,
    val memory: Long,
    val consumed: Long,
    val supply: Long,
) {
    /**
     * Another name for servers.
     */
    val members: Int get() = servers

    /**
     * The field order here must match read exactly: two var ints, then four var longs.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(servers)
        buffer.writeVarInt(online)
        buffer.writeVarLong(used)
        buffer.writeVarLong(memory)
        buffer.writeVarLong(consumed)
        buffer.writeVarLong(supply)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): ClusterReadout {
            val servers = buffer.readVarInt()
            val online = buffer.readVarInt()
            // online must lie within 0..servers; for example, servers 3 with online 4 is rejected.
            require(servers >= 0 && online in 0..servers)
            val readout = ClusterReadout(servers, online, buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong())
            require(readout.used >= 0L && readout.memory >= 0L && readout.consumed >= 0L && readout.supply >= 0L)
            return readout
        }
    }
}
