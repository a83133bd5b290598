/*
 * Caches, per network id, a merged snapshot of the external storages, machines and issues
 * reachable through a network's external interface nodes and its external-storage transfer port
 * nodes. view finds or creates an Entry and rebinds it when given a different network object. It
 * returns the cached snapshot unless the call is forced, a revision changed, the entry was
 * invalidated or the scan is at least 10 game ticks old. A rescan inspects interfaces and ports,
 * merges routes, totals contents and capacities with overflow checks, and raises the revision only
 * on an observable change. invalidate marks matching entries stale so the next view rescans.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transferport.TransferPortDiscovery
import net.minecraft.server.level.ServerLevel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID

internal class WorldExternalNetworks {
    private val entries = mutableMapOf<UUID, Entry>()
    private val logger: Logger = LoggerFactory.getLogger(WorldExternalNetworks::class.java)

    /** Drops cached views that include a changed or removed external neighbor. */
    fun invalidate(address: String) {
        // Storages match on their address string, and machines on a "dimension|packed position"
        // key built the same way as port issue addresses. Resetting tick to Long.MIN_VALUE is the
        // marker view treats as stale, even when no configuration changed.
        entries.values.filter { entry ->
            entry.snapshot.storages.any { it.address == address } ||
                entry.snapshot.machines.any { "${it.level.dimension().location()}|${it.entity.blockPos.asLong()}" == address }
        }.forEach { it.tick = Long.MIN_VALUE }
    }

    /** Returns the network's cached external view, rescanning when forced, reconfigured or older than 10 ticks. */
    fun view(
        level: ServerLevel,
        network: NexusNetwork,
        force: Boolean = false,
    ): ExternalInventorySnapshot {
        // A network without an id gets an empty revision-0 snapshot, and nothing is cached for it.
        val id = network.id ?: return ExternalInventorySnapshot(0, emptyMap(), emptyList())
        val entry = entries.getOrPut(id) { Entry() }
        // This is an identity check, so a new NexusNetwork object for the same id makes the entry
        // re-collect its block entities from the topology. Nodes whose entity is not of the wanted
        // type are dropped.
        if (entry.component !== network) {
            entry.component = network
            val topology = level.getData(NexusAttachments.topology)
            entry.interfaces = network.nodes
                .mapNotNull { topology.entity(it) as? ExternalInterfaceBlockEntity }
            entry.ports = network.nodes
                .mapNotNull { topology.entity(it) as? TransferPortBlockEntity }
                .filter { it.kind == TransferPortKind.EXTERNAL_STORAGE }
            entry.tick = Long.MIN_VALUE
        }
        // List equality on (entity, revision) pairs catches a changed revision, an added or
        // removed entity, and a change of order.
        val configuration = entry.interfaces.map { it to it.configurationRevision }
        val portConfiguration = entry.ports.map { it to it.configurationRevision }
        // If the last scan was at tick 100, a call at game time 109 gives 9 < 10 and returns the
        // cache, while a call at 110 rescans.
        if (!force && configuration == entry.configuration && portConfiguration == entry.portConfiguration &&
            entry.tick != Long.MIN_VALUE && level.gameTime - entry.tick < 10L
        ) return entry.snapshot

        val discovered = entry.interfaces.map(ExternalDiscovery::inspect)
        val portIssues = mutableListOf<ExternalIssue>()
        // A port whose discovery throws is recorded as discovery_failed and adds no storages, so
        // the rest of the scan still runs.
        val exposed = entry.ports.flatMap { port ->
            try {
                TransferPortDiscovery.exposed(port)
            } catch (failure: Exception) {
                portIssues += ExternalIssue(
                    "${port.level!!.dimension().location()}|${port.blockPos.asLong()}",
                    "discovery_failed",
                    ExternalDiscovery.describe(failure),
                )
                emptyList()
            }
        }
        val all = discovered.flatMap { it.inventories } +
            discovered.flatMap { it.tanks } + discovered.flatMap { it.resources } + exposed
        // Routes with the same address and resource type collapse to their first entry when there
        // is only one, or when all are native inventories or all are fluid storages. Mixed routes
        // are wrapped in RoutedExternalStorage. Sorting by address and then type value fixes the
        // order of totals and snapshot lists.
        val candidates = all
            .groupBy { it.address to it.resourceType }
            .map { (_, routes) ->
                if (routes.size == 1 ||
                    routes.all { it is NativeExternalInventory } ||
                    routes.all { it is ExternalFluidStorage }
                ) {
                    routes.first()
                } else {
                    RoutedExternalStorage(routes)
                }
            }
            .sortedWith(compareBy(ExternalResourceStorage::address, { it.resourceType.value }))
        val machines = discovered.flatMap { it.machines }
            .distinctBy { it.id }
            .sortedWith(ExternalMachineOrder())

        var storages = mutableListOf<ExternalResourceStorage>()
        val issues = (discovered.flatMap { it.issues } + portIssues).toMutableList()
        val resources = mutableMapOf<ResourceKey, Long>()
        val capacities = mutableMapOf<ResourceTypeId, Long>()
        for (storage in candidates) {
            try {
                val contents = storage.contents()
                // addExact throws ArithmeticException on overflow, which the catch below reports
                // as inventory_unreadable for that one storage.
                val capacity = Math.addExact(
                    capacities.getOrDefault(storage.resourceType, 0),
                    storage.capacity(),
                )
                // Totals are computed first so a failing storage leaves the maps untouched.
                val merged = contents.mapValues { (resource, amount) ->
                    Math.addExact(resources.getOrDefault(resource, 0), amount)
                }
                resources.putAll(merged)
                capacities[storage.resourceType] = capacity
                storages += storage
            } catch (failure: Exception) {
                issues += ExternalIssue(
                    storage.address,
                    "inventory_unreadable",
                    ExternalDiscovery.describe(failure),
                )
            }
        }
        // Duplicates are removed before counting, and the sort keeps the 128-entry cut stable
        // between scans.
        val uniqueIssues = issues.distinct()
            .sortedWith(compareBy(ExternalIssue::address, ExternalIssue::reason, ExternalIssue::detail))
        // At most 128 issues are kept in the snapshot.
        val reportedIssues = uniqueIssues.take(128)
        // Comparing sets of (entity, type) pairs ignores order, so a reordered provider list alone
        // does not count as a change.
        val providerChanged =
            storages.map { it.entity to it.resourceType }.toSet() !=
                entry.snapshot.storages.map { it.entity to it.resourceType }.toSet()
        // Logs only when the reported issues or their total differ from the previous snapshot, so
        // a lasting problem is not logged on every rescan.
        if (reportedIssues != entry.snapshot.issues || uniqueIssues.size != entry.snapshot.issueCount) {
            logger.warn(
                "Nexus external network {} has {} compatibility problems: {}",
                id,
                uniqueIssues.size,
                reportedIssues,
            )
        }
        // The revision rises only when something observable differs. incrementExact throws once
        // the revision reaches Long.MAX_VALUE.
        if (
            resources != entry.snapshot.contents ||
            capacities != entry.snapshot.capacities ||
            providerChanged ||
            machines.map { it.entity } != entry.snapshot.machines.map { it.entity } ||
            reportedIssues != entry.snapshot.issues ||
            uniqueIssues.size != entry.snapshot.issueCount
        ) {
            entry.snapshot = ExternalInventorySnapshot(
                Math.incrementExact(entry.snapshot.revision),
                resources.toMap(),
                storages.filterIsInstance<NativeExternalInventory>(),
                machines,
                reportedIssues,
                uniqueIssues.size,
                storages.filterIsInstance<ExternalFluidStorage>(),
                capacities.toMap(),
                storages.filterIsInstance<ExternalCapabilityStorage>(),
            )
        }
        // Storage lists and machines are replaced on every rescan, even without a new revision, so
        // callers receive the current objects. ports holds whatever storages are none of the three
        // named kinds.
        entry.snapshot = entry.snapshot.copy(
            machines = machines,
            inventories = storages.filterIsInstance<NativeExternalInventory>(),
            tanks = storages.filterIsInstance<ExternalFluidStorage>(),
            resources = storages.filterIsInstance<ExternalCapabilityStorage>(),
            ports = storages.filter {
                it !is NativeExternalInventory && it !is ExternalFluidStorage && it !is ExternalCapabilityStorage
            },
        )
        // The tick and both revision lists are recorded only after a rescan reaches this point.
        entry.tick = level.gameTime
        entry.configuration = configuration
        entry.portConfiguration = portConfiguration
        return entry.snapshot
    }

    /**
     * Holds one network's cached topology lookup, the configuration revisions seen at the last
     * scan, and the last snapshot.
     */
    private class Entry {
        var component: NexusNetwork? = null
        var interfaces: List<ExternalInterfaceBlockEntity> = emptyList()
        var configuration: List<Pair<ExternalInterfaceBlockEntity, Long>> = emptyList()
        var ports: List<TransferPortBlockEntity> = emptyList()
        var portConfiguration: List<Pair<TransferPortBlockEntity, Long>> = emptyList()
        /**
         * Long.MIN_VALUE means the entry was never scanned or has been invalidated.
         */
        var tick = Long.MIN_VALUE
        var snapshot = ExternalInventorySnapshot(0, emptyMap(), emptyList())
    }
}
