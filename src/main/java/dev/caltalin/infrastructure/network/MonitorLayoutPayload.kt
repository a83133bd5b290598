/*
 * Defines the custom payload that sends a MonitorLayout along with a menu id, session UUID and
 * revision number, registered under the nexus_storage monitor_layout type.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation

data class MonitorLayoutPayload(val menu: Int, val session: UUID, val revision: Long, val layout: MonitorLayout) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<MonitorLayoutPayload> = TYPE
    companion object {
        val TYPE = CustomPacketPayload.Type<MonitorLayoutPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "monitor_layout"))
        /**
         * Writes menu as a VarInt, then session, revision and the layout through
         * MonitorLayoutCodec; the reader takes them back in the same order, so both lambdas must
         * change together.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, MonitorLayoutPayload> = StreamCodec.of(
            { b, p -> b.writeVarInt(p.menu); b.writeUUID(p.session); b.writeLong(p.revision); MonitorLayoutCodec.write(b, p.layout) },
            { b -> MonitorLayoutPayload(b.readVarInt(), b.readUUID(), b.readLong(), MonitorLayoutCodec.read(b)) }
        )
    }
}
