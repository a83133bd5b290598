/*
 * Encodes network diagnostics as a VarInt count followed by each entry's kind, used, capacity and
 * waiting values, and decodes them in that order.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.DiagnosticKind
import dev.caltalin.domain.monitoring.NetworkDiagnostic

import net.minecraft.network.RegistryFriendlyByteBuf

object DiagnosticCodec {
    fun write(buffer: RegistryFriendlyByteBuf, values: List<NetworkDiagnostic>) {
        // Refuses a list longer than the DiagnosticKind count before writing anything, the same
        // bound read checks.
        require(values.size <= DiagnosticKind.entries.size)
        buffer.writeVarInt(values.size)
        values.forEach {
            buffer.writeEnum(it.kind)
            buffer.writeLong(it.used)
            buffer.writeLong(it.capacity)
            buffer.writeVarInt(it.waiting)
        }
    }

    fun read(buffer: RegistryFriendlyByteBuf): List<NetworkDiagnostic> {
        val size = buffer.readVarInt()
        // Checks the count before building the list, so a negative or oversized length throws
        // IllegalArgumentException.
        require(size in 0..DiagnosticKind.entries.size)
        val values = List(size) {
            NetworkDiagnostic(
                buffer.readEnum(DiagnosticKind::class.java),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readVarInt(),
            )
        }
        // Each diagnostic kind may appear at most once.
        require(values.map(NetworkDiagnostic::kind).distinct().size == values.size)
        return values
    }
}
