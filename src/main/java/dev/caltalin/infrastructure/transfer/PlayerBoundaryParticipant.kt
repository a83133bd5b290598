/*
 * Keeps a per-player transfer record in the player's persistent data and mirrors it to the
 * player's .dat file. The record holds a format version, a generation counter, an optional receipt
 * UUID and an optional cursor item. transfer checks the storage authority, then prepare compares
 * the file's record with the live one and flushes before the boundary service runs the mutation.
 * mark advances the record, and flush writes the player and reads the file back. Record access
 * must happen on the server thread.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.application.transfer.BoundaryEvidence
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.storage.LevelResource
import net.neoforged.neoforge.common.IOUtilities
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/**
 * The constructor is private, so instances come only from prepare and checkpoint.
 */
class PlayerBoundaryParticipant private constructor(
    private val player: ServerPlayer,
    private val cursor: () -> ItemStack
) : BoundaryParticipant {
    override val owner = BoundaryOwner(KIND, player.uuid.toString())

    override fun receipt(): UUID? {
        val metadata = metadata(player)
        return if (metadata.hasUUID("receipt")) metadata.getUUID("receipt") else null
    }

    override fun mark(receipt: UUID) {
        val metadata = metadata(player)
        metadata.putUUID("receipt", receipt)
        // Each mark bumps generation by one (4 becomes 5); incrementExact throws rather than
        // wrapping negative and failing validate.
        metadata.putLong("generation", Math.incrementExact(metadata.getLong("generation")))
    }

    override fun flush() {
        check(player.server.isSameThread())
        val metadata = metadata(player)
        val held = cursor()
        // The held stack goes into the record before saving so pendingCursor can hand it back
        // later; an empty cursor clears any older entry.
        if (held.isEmpty) metadata.remove("cursor") else metadata.put("cursor", held.save(player.registryAccess()))
        val path = file(player.server, player.uuid)
        Files.createDirectories(path.parent)
        IOUtilities.writeNbtCompressed(player.saveWithoutId(CompoundTag()), path)
        // evidence reads the file back; a missing record yields Unavailable, which never equals a
        // Receipt, so the flush fails.
        check(evidence(player.server, owner) == BoundaryEvidence.Receipt(receipt())) {
            "Player resource receipt was not persisted"
        }
    }

    companion object {
        const val KIND = "minecraft:player"
        const val KEY = "nexus_storage_transfer"

        /**
         * Returns whatever service.execute returns.
         */
        fun <T> transfer(player: ServerPlayer, cursor: () -> ItemStack, mutation: () -> T): T {
            check(CoreStorageData.get(player.server).available()) { "Nexus resource authority is unavailable" }
            val participant = prepare(player, cursor)
            val service = player.server.overworld().getData(NexusAttachments.boundaries)
            return service.execute(participant, mutation)
        }

        fun metadata(player: ServerPlayer): CompoundTag {
            check(player.server.isSameThread())
            // getCompound hands back a detached empty tag when the key is absent, so it is
            // attached here to make later writes stick.
            val persistent = player.persistentData.getCompound("PlayerPersisted")
            if (!player.persistentData.contains("PlayerPersisted")) {
                player.persistentData.put("PlayerPersisted", persistent)
            }
            if (!persistent.contains(KEY)) {
                persistent.put(KEY, CompoundTag().apply {
                    putInt("dataVersion", 1)
                    putLong("generation", 0)
                })
            }
            return persistent.getCompound(KEY).also(::validate)
        }

        /**
         * Throws IllegalArgumentException unless dataVersion is 1, generation is a non-negative
         * long, and receipt and cursor, when present, are a UUID and a compound.
         */
        private fun validate(tag: CompoundTag) {
            require(
                tag.getInt("dataVersion") == 1 && tag.contains("generation", Tag.TAG_LONG.toInt()) &&
                    tag.getLong("generation") >= 0 && (!tag.contains("receipt") || tag.hasUUID("receipt")) &&
                    (!tag.contains("cursor") || tag.contains("cursor", Tag.TAG_COMPOUND.toInt()))
            ) { "Invalid player transfer metadata" }
        }

        fun prepare(player: ServerPlayer, cursor: () -> ItemStack): PlayerBoundaryParticipant {
            val next = PlayerBoundaryParticipant(player, cursor)
            val live = metadata(player)
            val saved = saved(player.server, player.uuid)?.let(::savedMetadata)
            // A saved file ahead of the live player must be reconciled first.
            require(saved == null || saved.getLong("generation") <= live.getLong("generation")) {
                "Player inventory requires reconciliation before transfer"
            }
            // At equal generations the receipt tags must match: live 3/A against saved 3/B is
            // rejected, while saved 2 against live 3 passes and the flush overwrites the file.
            require(saved == null || saved.getLong("generation") != live.getLong("generation") ||
                saved.get("receipt") == live.get("receipt")) { "Contradictory player transfer receipts" }
            next.flush()
            return next
        }

        fun checkpoint(player: ServerPlayer, cursor: () -> ItemStack) {
            val participant = PlayerBoundaryParticipant(player, cursor)
            // A fresh random receipt and a generation bump define a new state for flush to
            // persist.
            participant.mark(UUID.randomUUID())
            participant.flush()
        }

        fun saved(server: MinecraftServer, id: UUID): CompoundTag? {
            val path = file(server, id)
            // The accounter caps reading at 64 MiB (64 shl 20 bytes); a missing file gives null.
            return if (Files.exists(path)) NbtIo.readCompressed(path, NbtAccounter.create(64L shl 20)) else null
        }

        fun savedMetadata(tag: CompoundTag): CompoundTag? {
            // On disk the persistent data sits under NeoForgeData; a file without the record
            // yields null.
            val persistent = tag.getCompound("NeoForgeData").getCompound("PlayerPersisted")
            if (!persistent.contains(KEY)) return null
            return persistent.getCompound(KEY).also(::validate)
        }

        private fun file(server: MinecraftServer, id: UUID): Path =
            server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve("$id.dat")

        /**
         * Every failure (foreign kind, identity not a UUID, no file, no record) gives Unavailable;
         * a record without a receipt gives Receipt(null).
         */
        fun evidence(server: MinecraftServer, owner: BoundaryOwner): BoundaryEvidence {
            if (owner.kind != KIND) return BoundaryEvidence.Unavailable
            val id = try { UUID.fromString(owner.identity) } catch (_: IllegalArgumentException) { return BoundaryEvidence.Unavailable }
            val tag = saved(server, id) ?: return BoundaryEvidence.Unavailable
            val metadata = savedMetadata(tag) ?: return BoundaryEvidence.Unavailable
            return BoundaryEvidence.Receipt(if (metadata.hasUUID("receipt")) metadata.getUUID("receipt") else null)
        }

        fun pendingCursor(player: ServerPlayer): ItemStack {
            val metadata = metadata(player)
            if (!metadata.contains("cursor")) return ItemStack.EMPTY
            val stack = ItemStack.parse(player.registryAccess(), metadata.getCompound("cursor"))
                .orElseThrow { IllegalStateException("Unknown item in player cursor recovery") }
            // Rejects an empty stack or one over its max size, such as 65 of an item that stacks
            // to 64.
            require(!stack.isEmpty && stack.count <= stack.maxStackSize) { "Invalid recovered cursor quantity" }
            return stack
        }
    }
}
