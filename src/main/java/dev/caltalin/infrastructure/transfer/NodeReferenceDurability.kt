/*
 * Queues node block entities whose owner references must be durable, then forces their chunks to
 * disk and checks the stored copy. mark queues qualifying nodes by position, and forget unqueues
 * them. flush must run on the server thread and groups queued nodes by chunk. For each chunk it
 * snapshots the live nodes' "nexus"-prefixed NBT fields, saves and re-reads the chunk through
 * OwnerChunkPersistence, and throws unless every field matches both the stored tag and the node's
 * current state.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.PortableStorageNode
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos

/**
 * Makes owner-reference mutations durable: pending nodes are flushed by writing their
 * chunk synchronously and verifying that the persisted NBT holds their "nexus" fields.
 */
internal class NodeReferenceDurability {
    /**
     * Keyed by position, so marking a second entity at the same position replaces the first.
     */
    private val pending = mutableMapOf<BlockPos, NexusNodeBlockEntity>()

    fun mark(node: NexusNodeBlockEntity) {
        // Only controllers, portable storage nodes and blocks accepted by WirelessSockets are
        // tracked; other nodes are ignored.
        if (
            node.role != NodeRole.CONTROLLER &&
            node !is PortableStorageNode &&
            !WirelessSockets.supports(node.blockState)
        ) {
            return
        }

        // immutable() gives a key that cannot change after insertion, even if the node's position
        // object is mutable.
        pending[node.blockPos.immutable()] = node
    }

    fun forget(node: NexusNodeBlockEntity) {
        // Comparing the stored entry keeps a newer entity queued at the same position from being
        // dropped by a stale one.
        if (pending[node.blockPos] == node) {
            pending.remove(node.blockPos)
        }
    }

    fun flush(level: ServerLevel) {
        if (pending.isEmpty()) {
            return
        }

        check(level.server.isSameThread)

        // The toList snapshot is needed because forget removes entries from pending inside this
        // loop.
        for (nodes in pending.values.toList().groupBy { node -> ChunkPos(node.blockPos) }.values) {
            // Removed or replaced entities are skipped but are still forgotten at the end of the
            // group.
            val liveNodes = nodes.filter { node ->
                !node.isRemoved && LoadedBlockAccess.entity(level, node.blockPos) == node
            }
            if (liveNodes.isNotEmpty()) {
                // Copies of each field act as fingerprints, compared after the chunk has been
                // written.
                val expected = liveNodes.associateWith { node ->
                    val tag = node.saveWithoutMetadata(level.registryAccess())
                    tag.allKeys
                        .filter { key -> key.startsWith("nexus") }
                        .associateWith { key -> tag.get(key)!!.copy() }
                }
                // One save covers the whole group because all its nodes share a chunk.
                OwnerChunkPersistence.save(level, liveNodes.first().blockPos)
                val chunkTag = OwnerChunkPersistence.read(level, liveNodes.first().blockPos)
                    ?: error("Nexus reference chunk was not persisted")
                // Stored block entities are indexed by their x, y and z tags so they can be
                // matched to node positions.
                val persisted = chunkTag.getList("block_entities", Tag.TAG_COMPOUND.toInt())
                    .map { it as CompoundTag }
                    .associateBy { tag ->
                        BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"))
                    }
                expected.forEach { (node, fields) ->
                    val saved = persisted[node.blockPos]
                    check(
                        !node.isRemoved &&
                            LoadedBlockAccess.entity(level, node.blockPos) == node &&
                            saved != null &&
                            fields.all { (key, fingerprint) ->
                                saved.get(key) == fingerprint &&
                                    node.saveWithoutMetadata(level.registryAccess()).get(key) == fingerprint
                            }
                    ) { "Nexus owner reference was not persisted at ${node.blockPos}" }
                }
            }
            // A failed check throws before this line, so that group and any later groups stay
            // pending.
            nodes.forEach(::forget)
        }
    }

}
