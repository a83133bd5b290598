/*
 * Works out, for one block position, which network it belongs to and builds a StorageAccess from
 * it. The result holds the network's storage cores, the production runtime when the network is
 * online, a status, a revision stamp and buffered totals per resource type. The list of cores is
 * kept between calls and rebuilt only when the network found at the position changes.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.hardware.ServerHardwareSession
import dev.caltalin.infrastructure.registry.NexusAttachments

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

class WorldStorageAccess(private val level: ServerLevel, private val position: BlockPos) {
    private var network: NexusNetwork? = null
    private var cores: List<StorageOwner> = emptyList()

    fun resolve(forceExternal: Boolean = false): StorageAccess {
        val topology = level.getData(NexusAttachments.topology)
        val current = topology.networkAt(position)
        // The comparison uses the network's equality, so an unchanged network keeps the cached
        // cores; a null network leaves the list empty.
        if (network != current) {
            network = current
            cores = current?.nodes.orEmpty().mapNotNull { topology.entity(it) as? StorageOwner }
        }
        // A single core with no storage record makes the status UNAVAILABLE, even when other cores
        // have records.
        val storageUnavailable = cores.any { it.storageRecord() == null }
        // Server block entities count only when their record exists and is powered; every other
        // owner always contributes its records.
        val records = cores.filterNot { it is ServerBlockEntity && it.record()?.powered != true }
            .flatMap { it.storageRecords() }
        val runtime = if (current?.state == NetworkState.ONLINE) level.getData(NexusAttachments.production).at(level, position) else null
        val resources = runtime?.resources(forceExternal)
        val hardware = runtime?.server
        // The first matching branch wins, so network faults are reported before storage, runtime
        // or energy problems.
        val status = when {
            current == null -> StorageStatus.UNAVAILABLE
            current.state == NetworkState.NO_CONTROLLER -> StorageStatus.NO_CONTROLLER
            current.state == NetworkState.CONTROLLER_CONFLICT -> StorageStatus.CONFLICT
            storageUnavailable -> StorageStatus.UNAVAILABLE
            runtime == null -> StorageStatus.UNAVAILABLE
            hardware != null && !runtime.online -> if (ServerHardwareSession.status(hardware) == ServerStatus.NO_ENERGY) StorageStatus.NO_ENERGY else StorageStatus.UNAVAILABLE
            // With no records and no external storages, the status is still ONLINE as long as any
            // buffer holds something.
            records.isEmpty() && resources?.external?.storages.orEmpty().isEmpty() -> if (runtime.buffers().all { it.ledger.snapshot().stored.isEmpty() }) StorageStatus.NO_STORAGE else StorageStatus.ONLINE
            else -> StorageStatus.ONLINE
        }
        // Revisions fall back to 0 when there is no runtime or no resources.
        val access = StorageAccessStamp(
            current,
            status,
            records.map { it.id to it.ledger.revision },
            resources?.external?.revision ?: 0L,
            runtime?.bufferRevision ?: 0L
        )
        // Only the first view includes the runtime buffers; the third view holds the core records
        // alone. The buffered totals are built whatever the status, and Math.addExact throws on
        // Long overflow. For example, entries of 5 and 7 for one type give that type 12.
        return StorageAccess(
            access,
            if (status == StorageStatus.ONLINE && runtime != null) AggregatedStorage(runtime.buffers() + records) else null,
            resources?.takeIf { status == StorageStatus.ONLINE },
            if (status == StorageStatus.ONLINE) AggregatedStorage(records) else null,
            // Buffered amounts summed per resource type
            runtime?.buffers().orEmpty().flatMap { it.ledger.snapshot().stored.entries }
                .groupBy { it.key.type }
                .mapValues { entries -> entries.value.fold(0L) { total, entry -> Math.addExact(total, entry.value.toLong()) } }
        )
    }
}
