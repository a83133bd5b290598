package dev.caltalin.infrastructure.signage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.infrastructure.monitoring.MonitorProjection
import dev.caltalin.infrastructure.network.NetworkNames
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import java.util.UUID
import java.util.WeakHashMap

/**
 * The shared, per-second source that remote panels read. The monitor projection, the network identity and the item totals are sampled once a second per network
 * and every panel reads the same record.
 * The record is rebuilt the first time it is read in a new one-second tick of game time (twenty ticks) and whenever its network's topology revision changes,
 * so the next read after any topology change resamples immediately.
 */
object PanelNetworkReadings {
    data class Snapshot(
        val online: Boolean,
        val name: Component,
        val energy: Long,
        val jobs: Int,
        val items: Map<ResourceKey, Long>,
    ) {
        // Only what the document actually contains ends up in the readings; everything else is left at its empty value.
        fun forDocument(runs: List<PanelRun>): PanelReadings {
            val padIds = runs.filterIsInstance<PanelRun.Data>().map { it.datum }.toSet()
            val shown = if (PanelDatum.NETWORK in padIds) name else Component.empty()
            return PanelReadings(shown, if (PanelDatum.ENERGY in padIds) energy else 0L, if (PanelDatum.JOBS in padIds) jobs else 0, runs.filterIsInstance<PanelRun.Item>().map { if (it.linked) items.getOrDefault(it.key, 0L) else 0L }, online)
        }
    }

    private val offline = Snapshot(false, Component.empty(), 0L, 0, emptyMap())

    // Access-ordered caches per level, keyed weakly so unloaded levels drop out.
    private val levels = WeakHashMap<ServerLevel, LinkedHashMap<UUID, Cached>>()

    fun get(level: ServerLevel, position: BlockPos): Snapshot {
        val topology = level.getData(NexusAttachments.topology)
        val network = topology.networkAt(position) ?: return offline
        val networkId = network.id ?: return offline
        val cache = levels.getOrPut(level) { LinkedHashMap(16, 0.75f, true) }
        // Reuse the snapshot within the same second of game time, unless the topology revision changed in between.
        val tick = level.gameTime / 20L
        val cached = cache[networkId]
        if (cached != null && cached.tick == tick && cached.topology == topology.revision) return cached.snapshot

        val production = level.getData(NexusAttachments.production).at(level, position)
        val online = production?.online == true
        val identity = CoreStorageData.get(level.server).identities.find(networkId)
        // Sampled once per network per sample, and not at all while the network is offline.
        val frame = if (online) MonitorProjection(level, position).sample() else null
        val items = if (online) WorldStorageAccess(level, position).resolve().resources?.stored().orEmpty().filterKeys { it.type == ResourceTypeId.ITEM } else emptyMap()
        val snapshot = Snapshot(online, identity?.let { NetworkNames.display(it) } ?: Component.empty(), frame?.energy ?: 0L, frame?.activeJobs ?: 0, items)

        // Bounded per level: at 16 networks the least recently used entry is evicted before a new one is added.
        if (cache.size >= 16 && networkId !in cache) cache.remove(cache.keys.first())
        cache[networkId] = Cached(tick, topology.revision, snapshot)
        return snapshot
    }

    private data class Cached(val tick: Long, val topology: Long, val snapshot: Snapshot)
}
