/*
 * Turns a stored wireless card record back into an item in a player's inventory. issue looks up
 * the record, runs every precondition including recoverable, then detaches the record and inserts
 * the built stack inside a single player boundary transfer. recoverable accepts a record with no
 * node outright; otherwise the owner's block must be loaded and must not support wireless cards.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.infrastructure.wireless.WirelessRecord
import dev.caltalin.infrastructure.wireless.WirelessReference
import dev.caltalin.infrastructure.wireless.WirelessSockets

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

internal object WirelessReferenceRecovery {
    fun issue(player: ServerPlayer, id: UUID): Boolean {
        val data = CoreStorageData.get(player.server)
        val card = data.wireless.find(id) ?: return false
        // All checks run before any state changes, so a false return leaves the record attached; a
        // negative free slot index means the inventory has no empty slot.
        if (!data.available() || card.generation == Long.MAX_VALUE || player.inventory.freeSlot < 0 || !recoverable(player.server, card)) return false
        PlayerBoundaryParticipant.transfer(player, { player.containerMenu.carried }) {
            data.wireless.detach(card)
            val stack = WirelessReference.stack(card, ItemResourceCodec(player.registryAccess()))
            // The whole stack must go in and leave it empty, or check throws an
            // IllegalStateException inside the transfer after the record was detached.
            check(player.inventory.add(stack) && stack.isEmpty)
        }
        return true
    }

    fun recoverable(server: MinecraftServer, card: WirelessRecord): Boolean {
        if (card.node == null) return true
        val owner = card.owner ?: return false
        // An unknown dimension id, or one the server has not loaded, makes the card unrecoverable.
        val level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(owner.dimension))) ?: return false
        val pos = BlockPos.of(owner.position)
        // Unloaded chunks return false, so the block state is read only where the chunk is already
        // present.
        if (!level.hasChunkAt(pos)) return false
        val block = LoadedBlockAccess.state(level, pos) ?: return false
        // Only recoverable once the owning block no longer accepts wireless cards
        return !WirelessSockets.supports(block)
    }
}
