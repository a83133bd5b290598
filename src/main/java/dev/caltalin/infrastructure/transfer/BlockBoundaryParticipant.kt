/*
 * Gives a block entity a random owner UUID and an optional receipt UUID, stored through
 * BlockOwnerMetadata, and proves each change has reached the chunk as saved on disk. prepare
 * creates or checks the metadata and then calls flush. flush saves the chunk, then calls evidence,
 * which reads the stored chunk back and rebuilds the metadata from the saved block entity. mark
 * records a receipt, and a later flush confirms it was written. All metadata access must run on
 * the server thread while the entity is still loaded at its position.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.application.transfer.BoundaryEvidence
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * Instances come only from prepare, so each one has a verified identity that has already been
 * flushed.
 */
internal class BlockBoundaryParticipant private constructor(
    private val level: ServerLevel,
    private val entity: BlockEntity,
    private val identity: UUID,
) : BoundaryParticipant {
    /**
     * The identity joins dimension, packed position and UUID with '|', for example
     * "minecraft:overworld|0|<uuid>" for the block at 0,0,0, and evidence splits it back into
     * exactly these three parts.
     */
    override val owner = BoundaryOwner(
        "minecraft:block",
        "${level.dimension().location()}|${entity.blockPos.asLong()}|$identity",
    )

    companion object {
        // Passes when there is no metadata. When there is, it needs dataVersion 1 and an owner
        // UUID, and a receipt may be absent but must be a UUID if present.
        fun verifyMetadata(entity: BlockEntity) {
            val data = BlockOwnerMetadata.read(entity)
            if (!data.contains(KEY)) return
            val metadata = data.getCompound(KEY)
            require(
                metadata.getInt("dataVersion") == 1 &&
                    metadata.hasUUID("owner") &&
                    (!metadata.contains("receipt") || metadata.hasUUID("receipt")),
            ) { "Invalid external owner metadata" }
        }

        fun identity(level: ServerLevel, entity: BlockEntity): UUID {
            // With no metadata yet, this goes through prepare, so the new identity is created and
            // saved to disk before it is returned.
            if (!BlockOwnerMetadata.read(entity).contains(KEY)) {
                return prepare(level, entity).identity
            }
            verifyMetadata(entity)
            return BlockOwnerMetadata.read(entity).getCompound(KEY).getUUID("owner")
        }

        fun prepare(level: ServerLevel, entity: BlockEntity): BlockBoundaryParticipant {
            // Must run on the server thread, for a live entity that belongs to this level.
            check(level.server.isSameThread && !entity.isRemoved && entity.level === level)
            // Read before the insert, so only metadata that already existed is checked against
            // disk below.
            val existing = BlockOwnerMetadata.read(entity).contains(KEY)
            if (!existing) {
                BlockOwnerMetadata.update(entity) { metadata ->
                    metadata.put(
                        KEY,
                        CompoundTag().apply {
                            putInt("dataVersion", 1)
                            putUUID("owner", UUID.randomUUID())
                        },
                    )
                }
            }
            val identity = BlockOwnerMetadata.read(entity).getCompound(KEY).let { metadata ->
                verifyMetadata(entity)
                metadata.getUUID("owner")
            }
            val participant = BlockBoundaryParticipant(level, entity, identity)
            // Existing metadata must already match what is on disk, receipt included, before this
            // participant is trusted. A mismatch stops here rather than being saved over.
            if (existing) {
                check(evidence(level.server, participant.owner) == BoundaryEvidence.Receipt(participant.receipt())) {
                    "External owner baseline is not durable"
                }
            }
            // Saves freshly created metadata and proves it was saved.
            participant.flush()
            return participant
        }

        // Rebuilds the evidence only from the stored chunk, never the loaded entity. Any parse,
        // lookup or format failure gives Unavailable instead of throwing.
        fun evidence(server: MinecraftServer, owner: BoundaryOwner): BoundaryEvidence {
            if (owner.kind != "minecraft:block") return BoundaryEvidence.Unavailable
            val parts = owner.identity.split('|')
            if (parts.size != 3) return BoundaryEvidence.Unavailable
            val position = parts[1].toLongOrNull()?.let { net.minecraft.core.BlockPos.of(it) } ?: return BoundaryEvidence.Unavailable
            val identity = try {
                UUID.fromString(parts[2])
            } catch (e: IllegalArgumentException) {
                return BoundaryEvidence.Unavailable
            }
            val level = server.allLevels.firstOrNull { it.dimension().location().toString() == parts[0] } ?: return BoundaryEvidence.Unavailable
            // join blocks until the chunk read finishes, and a chunk that was never saved gives
            // Unavailable.
            val tag = level.chunkSource.chunkMap.read(ChunkPos(position)).join().orElse(null) ?: return BoundaryEvidence.Unavailable
            // Tag type 10 is compound. If no saved block entity or more than one sits at the
            // position, singleOrNull yields null and the result is Unavailable.
            val saved = tag.getList("block_entities", 10).map { it as CompoundTag }.singleOrNull {
                it.getInt("x") == position.x && it.getInt("y") == position.y && it.getInt("z") == position.z
            } ?: return BoundaryEvidence.Unavailable
            val metadata = try {
                BlockOwnerMetadata.fromSaved(saved).getCompound(KEY)
            } catch (e: IllegalArgumentException) {
                return BoundaryEvidence.Unavailable
            }
            if (metadata.getInt("dataVersion") != 1 ||
                !metadata.hasUUID("owner") ||
                metadata.getUUID("owner") != identity ||
                (metadata.contains("receipt") && !metadata.hasUUID("receipt"))
            ) {
                return BoundaryEvidence.Unavailable
            }
            // Gives Receipt(null) when the owner exists but nothing has been marked yet, which
            // matches what receipt() returns for an unmarked block.
            return BoundaryEvidence.Receipt(metadata.takeIf { it.hasUUID("receipt") }?.getUUID("receipt"))
        }

        fun persistEmptyLocation(level: ServerLevel, position: BlockPos) {
            // Chunk coordinates come from shifting the block coordinate right by 4, so x = 17
            // gives 1 and x = -1 gives -1.
            check(level.server.isSameThread && level.chunkSource.hasChunk(position.x shr 4, position.z shr 4))
            check(
                LoadedBlockAccess.state(level, position)?.isAir == true &&
                    LoadedBlockAccess.entity(level, position) == null,
            ) { "Former owner location is not empty" }
            // The emptiness check runs both before and after the save, so a block placed while
            // saving is caught.
            saveChunk(level, position)
            check(
                LoadedBlockAccess.state(level, position)?.isAir == true &&
                    LoadedBlockAccess.entity(level, position) == null,
            ) { "Former owner changed while saving its absence" }
        }

        private fun saveChunk(level: ServerLevel, position: BlockPos) {
            OwnerChunkPersistence.save(level, position)
        }

        private const val KEY = "nexus_storage_boundary"
    }

    /**
     * Null means no receipt has been marked.
     */
    override fun receipt(): UUID? = metadata().takeIf { it.hasUUID("receipt") }?.getUUID("receipt")

    override fun mark(receipt: UUID) {
        // Called only for its checks, so a removed, moved or re-owned entity is rejected before it
        // is written to.
        metadata()
        BlockOwnerMetadata.update(entity) { it.getCompound(KEY).putUUID("receipt", receipt) }
    }

    override fun flush() {
        // Read before saving, so the value found on disk must equal the value held in memory when
        // the save began.
        val receipt = receipt()
        saveChunk(level, entity.blockPos)
        check(evidence(level.server, owner) == BoundaryEvidence.Receipt(receipt)) {
            "External receipt was not persisted"
        }
    }

    /**
     * Every receipt access goes through this. It fails if the chunk has unloaded, if another
     * entity now sits at the position, or if the owner UUID differs from the one fixed at prepare.
     */
    private fun metadata(): CompoundTag {
        check(
            level.server.isSameThread &&
                !entity.isRemoved &&
                level.chunkSource.hasChunk(entity.blockPos.x shr 4, entity.blockPos.z shr 4) &&
                LoadedBlockAccess.entity(level, entity.blockPos) === entity,
        ) { "External owner is no longer accessible" }
        return BlockOwnerMetadata.read(entity).getCompound(KEY).also {
            check(it.hasUUID("owner") && it.getUUID("owner") == identity) { "External owner identity changed" }
        }
    }
}
