/*
 * Restores a player's transfer state at login. When the live data or the player file holds a
 * record, reconcile compares generations and adopts the file's inventory and record if the file is
 * newer. It then moves any saved cursor item into the inventory. Failures are logged and the
 * player is disconnected.
 */
package dev.caltalin.infrastructure.transfer

import com.mojang.logging.LogUtils
import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.event.entity.player.PlayerEvent

object PlayerTransferRecovery {
    fun reconcile(player: ServerPlayer) {
        check(CoreStorageData.get(player.server).available()) { "Nexus transfer recovery is not complete" }
        val saved = PlayerBoundaryParticipant.saved(player.server, player.uuid)
        val durable = saved?.let(PlayerBoundaryParticipant::savedMetadata)
        val live = PlayerBoundaryParticipant.metadata(player)
        require(durable == null || durable.getLong("generation") != live.getLong("generation") ||
            durable.get("receipt") == live.get("receipt")) { "Contradictory player receipts at the same generation" }
        // The saved file is ahead of the live player: restore its inventory and metadata.
        if (durable != null && durable.getLong("generation") > live.getLong("generation")) {
            // metadata has already attached PlayerPersisted, so the record lands in the live tag;
            // the copy keeps it separate from the file tag.
            player.inventory.load(saved!!.getList("Inventory", Tag.TAG_COMPOUND.toInt()))
            player.persistentData.getCompound("PlayerPersisted")
                .put(PlayerBoundaryParticipant.KEY, durable.copy())
        }
        val cursor = PlayerBoundaryParticipant.pendingCursor(player)
        if (cursor.isEmpty) return
        // Inventory.add shrinks the stack by what fits, so the checkpoint stores only the leftover
        // as cursor, or clears it.
        player.inventory.add(cursor)
        PlayerBoundaryParticipant.checkpoint(player) { cursor }
    }

    fun loggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        try {
            val boundary = player.persistentData.getCompound("PlayerPersisted")
                .contains(PlayerBoundaryParticipant.KEY)
            val durable = PlayerBoundaryParticipant.saved(player.server, player.uuid)
                ?.let(PlayerBoundaryParticipant::savedMetadata)
            // Players with no record anywhere are skipped, so nothing is created for them here.
            if (boundary || durable != null) reconcile(player)
        } catch (failure: Exception) {
            LogUtils.getLogger().error("Cannot reconcile Nexus player transfer for {}", player.uuid, failure)
            player.connection.disconnect(Component.translatable("gui.nexus_storage.player_recovery_blocked"))
        }
    }
}
