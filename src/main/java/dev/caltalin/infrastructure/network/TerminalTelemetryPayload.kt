/*
 * Carries one terminal session's energy figures, diagnostics, tick and optional network id as a
 * custom packet, encoded by a single StreamCodec. The writer and reader must handle fields in the
 * same order: menu id, session, four energy longs, diagnostics, tick, then the optional network.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

/** Energy and diagnostics snapshot for one terminal session. */
data class TerminalTelemetryPayload(
    val menuId: Int,
    val session: UUID,
    val energy: EnergyReadout,
    val diagnostics: List<NetworkDiagnostic> = emptyList(),
    val tick: Long = 0,
    val network: UUID? = null,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalTelemetryPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<TerminalTelemetryPayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_telemetry"))
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalTelemetryPayload> = StreamCodec.of(
            { b, v ->
                b.writeVarInt(v.menuId)
                b.writeUUID(v.session)
                // Energy goes out as four fixed-width longs in the order stored, capacity,
                // incoming, consumed, which matches the EnergyReadout constructor order used on
                // read.
                b.writeLong(v.energy.stored)
                b.writeLong(v.energy.capacity)
                b.writeLong(v.energy.incoming)
                b.writeLong(v.energy.consumed)
                DiagnosticCodec.write(b, v.diagnostics)
                b.writeLong(v.tick)
                // A presence flag comes before the network UUID so the reader knows whether 16
                // more bytes follow, and a null network writes only the false flag.
                b.writeBoolean(v.network != null)
                v.network?.let(b::writeUUID)
            },
            { b -> TerminalTelemetryPayload(
                b.readVarInt(),
                b.readUUID(),
                EnergyReadout(b.readLong(), b.readLong(), b.readLong(), b.readLong()),
                DiagnosticCodec.read(b),
                b.readLong(),
                if (b.readBoolean()) b.readUUID() else null) })
    }
}
