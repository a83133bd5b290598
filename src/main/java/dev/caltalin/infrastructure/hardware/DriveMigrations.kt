/*
 * Advances pending drive migrations for one server level, a few per tick. Each tick reads
 * migrations from CoreStorageData and keeps those owned in this dimension. It then picks a
 * rotating batch, and for each migration whose server is loaded, powered, matching and on an
 * online network, asks StorageMigration.prepare for a plan into the other mounted storages on that
 * network. The plan is committed only if it moves something. The cursor and the per-migration
 * offsets persist between calls, so the rotation advances only when the same instance is ticked
 * again.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.application.storage.StorageMigration
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.network.WorldTopology
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import java.util.UUID

class DriveMigrations {
    private var cursor = 0
    private val resourceCursors = mutableMapOf<UUID, Int>()

    fun tick(
        level: ServerLevel,
        servers: Map<BlockPos, ServerBlockEntity>,
    ) {
        val data = CoreStorageData.get(level.server)
        val migrations = data.hardware.drives.migrations()
            .filter { it.core.owner?.dimension == level.dimension().location().toString() }
        // Drops offsets for migrations that are no longer pending, so the map does not grow
        // without bound.
        resourceCursors.keys.retainAll(migrations.map { it.id }.toSet())
        if (migrations.isEmpty()) {
            cursor = 0
            return
        }
        // Round-robin over the pending migrations, at most 8 per tick.
        val batch = (migrations.drop(cursor % migrations.size) + migrations.take(cursor % migrations.size))
            .take(8)
        // The batch is the list rotated to start at the cursor. With 10 migrations and cursor 6,
        // it takes items 6, 7, 8, 9, 0, 1, 2 and 3, and the cursor becomes 14 % 10 = 4.
        cursor = (cursor + batch.size) % migrations.size
        val topology: WorldTopology = level.getData(NexusAttachments.topology)
        for (migration in batch) {
            val pos = migration.core.owner?.let { BlockPos.of(it.position) } ?: continue
            val server = servers[pos] ?: continue
            val record = server.record()?.takeIf { it.id == migration.server && it.powered } ?: continue
            val network = topology.networkAt(pos)?.takeIf { it.state == NetworkState.ONLINE } ?: continue
            if (record.storage.legacy || migration.core.ledger.snapshot().available.isEmpty()) continue
            val records = network.nodes.mapNotNull { topology.entity(it) as? ServerBlockEntity }
                .mapNotNull(ServerBlockEntity::record)
                .filter { it.powered && !it.storage.legacy }
            val targets = records.flatMap { it.storage.mounted() }
                .filter { it.id != migration.id && !it.evacuating }
                .sortedBy { it.id }
                .map { it.core }
            if (targets.isEmpty()) continue
            val offset = resourceCursors.getOrDefault(migration.id, 0)
            val planned = StorageMigration.prepare(migration.core, targets, offset = offset)
            // Each call shifts the offset by 16 for the next tick, and it wraps to 0 before the
            // addition could overflow Int.
            resourceCursors[migration.id] = if (offset > Int.MAX_VALUE - 16) 0 else offset + 16
            if (planned.moved.isNotEmpty()) planned.commit()
        }
    }
}
