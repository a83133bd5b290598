/*
 * Keeps loaded servers keyed by position, ticks each record every level tick, refreshes network
 * fabric subscribers when a hardware revision changes, then runs drive migrations over the same
 * nodes.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import java.util.UUID

class LoadedServers {
    private val nodes = LinkedHashMap<BlockPos, ServerBlockEntity>()
    private val radioRevisions = mutableMapOf<UUID, Long>()
    private val migrations = DriveMigrations()

    fun attach(server: ServerBlockEntity) {
        nodes[server.blockPos.immutable()] = server
    }

    fun detach(server: ServerBlockEntity) {
        radioRevisions.remove(server.networkId)
        // The identity check keeps a late detach from removing a newer server attached at the same
        // position.
        if (nodes[server.blockPos] === server) nodes.remove(server.blockPos)
    }

    fun tick(level: ServerLevel) {
        for (server in nodes.values) {
            val record = server.record() ?: continue
            record.tick(level.gameTime)
            // put returns the prior revision, so an unseen id (null) triggers a refresh; stored 3
            // then 4 refreshes, while 3 then 3 does not.
            if (radioRevisions.put(record.id, record.hardwareRevision) != record.hardwareRevision) {
                level.server.overworld().getData(NexusAttachments.networkFabric).refreshSubscribers(server)
            }
        }
        migrations.tick(level, nodes)
    }
}
