/*
 * A custom packet payload carrying one NetworkNotice value, with a helper that sends the
 * merge-refused notice to a single player. writeEnum writes the enum's ordinal, so both sides need
 * the same NetworkNotice constants in the same order.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor

/** A network notice for one player. */
data class NetworkNoticePayload(val notice: NetworkNotice) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<NetworkNoticePayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<NetworkNoticePayload>(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "network_notice"),
        )
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, NetworkNoticePayload> = StreamCodec.of(
            { buffer, value -> buffer.writeEnum(value.notice) },
            { NetworkNoticePayload(it.readEnum(NetworkNotice::class.java)) },
        )

        /** Tells [player] that placing a block would have merged two networks. */
        fun mergeRefused(player: ServerPlayer) {
            // The payload goes only to this player's connection.
            PacketDistributor.sendToPlayer(player, NetworkNoticePayload(NetworkNotice.MERGE_REFUSED))
        }
    }
}
