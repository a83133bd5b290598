/*
 * Tracks every loaded Nexus node block entity on the server and keeps a NetworkTopology graph in
 * step with which nodes touch through connecting blocks or reach a server over a wireless socket.
 * attach registers a node and refresh recomputes its edges. Every edge change passes through
 * updateEdges, which refuses a new link that would join two active identities or that an identity
 * already present does not permit. Nodes with a problem are kept aside in failures and retried on
 * a later detach. Each change bumps revision, which the radio refresh and the blocked set cached
 * by networkAt compare against to skip repeated work.
 */
package dev.caltalin.infrastructure.network

import com.mojang.logging.LogUtils
import dev.caltalin.domain.network.NetworkNode
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NetworkTopology
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.domain.network.NodeId
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.NexusCableBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.signage.InformationPanelBlock
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.wireless.WirelessHardware
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import java.util.UUID

class NetworkFabric {
    private val graph = NetworkTopology()
    /**
     * Registered entities by position-derived id; failed nodes stay here too but are never added
     * to graph.
     */
    private val nodes = mutableMapOf<NodeId, NexusNodeBlockEntity>()
    /**
     * Adjacency mirror of graph, kept in both directions so removing a node can clear it from its
     * neighbours' sets.
     */
    private val links = mutableMapOf<NodeId, MutableSet<NodeId>>()
    /**
     * Problem text per node that could not join; mutableMapOf keeps insertion order, so problem()
     * reports the oldest remaining entry.
     */
    private val failures = mutableMapOf<NodeId, String>()
    /**
     * Server entities keyed by their own networkId.
     */
    private val anchors = mutableMapOf<UUID, ServerBlockEntity>()
    /**
     * Controllers keyed by networkId; networkServers finds one here after resolving an anchor to
     * an identity.
     */
    private val controllers = mutableMapOf<UUID, NexusNodeBlockEntity>()
    /**
     * Value of revision at the last refreshRadiosIfChanged pass; -1 forces the first pass to run.
     */
    private var radioRevision = -1L
    /**
     * Anchor UUID to the nodes subscribed to it, the inverse of subscriptions; both are updated
     * together.
     */
    private val subscribers = mutableMapOf<UUID, MutableSet<NodeId>>()
    private val subscriptions = mutableMapOf<NodeId, UUID>()
    /**
     * Node id to the server node it reaches by radio; refresh re-adds these so radio links survive
     * recomputing the physical edges.
     */
    private val radioEdges = mutableMapOf<NodeId, NodeId>()
    private var faultRevision = -1L
    /**
     * Nodes withheld by networkAt, valid while faultRevision equals revision.
     */
    private var blocked = emptySet<NodeId>()
    /**
     * Bumped on every structural change; consumers compare it to skip work.
     */
    var revision: Long = 0
        private set

    fun attach(entity: NexusNodeBlockEntity) {
        val id = id(entity)
        // Re-attaching the same instance does nothing; a different entity at the same position is
        // detached first so its edges and indexes are cleared.
        if (nodes[id] === entity) return
        nodes[id]?.let(::detach)
        nodes[id] = entity
        // A node reporting a problem is recorded as failed and left out of the graph, links and
        // indexes.
        entity.nodeProblem?.let {
            failures[id] = it
            revision++
            return
        }
        try {
            graph.add(NetworkNode(id, entity.role, entity.networkId, entity is ServerBlockEntity))
        } catch (failure: IllegalArgumentException) {
            failures[id] = failure.message ?: "Invalid network identity"
            LogUtils.getLogger().error("Nexus node {} could not join topology: {}", id, failure.message)
            revision++; return
        }
        // The links entry must exist before refresh, so updateEdges compares against an empty
        // previous set.
        links[id] = linkedSetOf()
        if (entity is ServerBlockEntity) anchors[checkNotNull(entity.networkId)] = entity
        if (entity.role == NodeRole.CONTROLLER) controllers[checkNotNull(entity.networkId)] = entity
        // refresh wires this node to its neighbours; a server then re-evaluates radio subscribers
        // so those in range can connect to it.
        refresh(entity)
        if (entity is ServerBlockEntity) refreshSubscribers(entity)
        revision++
    }

    fun refresh(entity: NexusNodeBlockEntity) {
        val id = id(entity)
        // Ignored for stale or failed entities.
        if (nodes[id] !== entity || id in failures) return
        val level = entity.level as ServerLevel
        // Candidate edges are the six adjacent positions holding a registered, non-failed node
        // that NexusConnections says joins across that face.
        val next = Direction.entries.mapNotNull { direction ->
            val neighbor = nodeId(CoreLocation.at(level, entity.blockPos.relative(direction)))
            val other = nodes[neighbor] ?: return@mapNotNull null
            neighbor.takeIf {
                it !in failures &&
                    NexusConnections.connects(entity.blockPos, entity.blockState, direction, other.blockState)
            }
        }.toMutableSet()
        // Radio edges are not geometric, so they are added here or updateEdges would drop them:
        // the node's own radio target, and for a server every node whose target it is.
        radioEdges[id]?.let(next::add)
        if (entity is ServerBlockEntity) radioEdges.filterValues { it == id }.keys.forEach(next::add)
        updateEdges(id, next)
        refreshRadio(entity)
    }

    private fun updateEdges(id: NodeId, next: MutableSet<NodeId>) {
        val previous = links[id].orEmpty()
        // An unchanged edge set returns without bumping revision.
        if (previous == next) return
        (previous - next).forEach {
            graph.disconnect(id, it)
            links[it]?.remove(id)
        }
        val accepted = (next intersect previous).toMutableSet()
        (next - previous).forEach {
            val identities = identitiesAt(id) + identitiesAt(it)
            // Two different active identities would merge: leave the link out and tick the cable between them
            if (identities.size > 1) {
                // Only the first of the two nodes that is a cable gets a one-tick scheduled tick;
                // if neither is a cable, nothing is ticked.
                listOfNotNull(nodes[id], nodes[it]).firstOrNull { node -> node.blockState.block is NexusCableBlock }?.let { offending ->
                    val level = offending.level as ServerLevel
                    level.scheduleTick(offending.blockPos, offending.blockState.block, 1)
                }
                return@forEach
            }
            // Every other identity already on either side must allow configuring the target network
            identities.singleOrNull()?.let { identity ->
                val level = nodes[id]?.level as? ServerLevel ?: return@forEach
                val registry = CoreStorageData.get(level.server)
                val policy = registry.identities.policies[identity]
                val newOwner = policy?.owner
                // Identities on both sides, active or not, other than the one being joined.
                val connected = accessIdentitiesAt(id) + accessIdentitiesAt(it) - identity
                if (connected.any { old -> !NetworkAuthorization.permits(level, old, newOwner, NetworkPermission.CONFIGURE) }) return@forEach
            }
            graph.connect(id, it)
            links.getOrPut(it) { linkedSetOf() }.add(id)
            accepted.add(it)
            // After joining, every node in the merged network remembers the identity, and each
            // server maps its own networkId to it as a legacy anchor.
            identities.singleOrNull()?.let { identity ->
                graph.networkAt(id)?.nodes.orEmpty().mapNotNull(nodes::get).forEach { node ->
                    node.rememberNetwork(identity)
                    if (node is ServerBlockEntity) {
                        val server = (node.level as ServerLevel).server
                        CoreStorageData.get(server).identities.adoptLegacyAnchor(checkNotNull(node.networkId), identity)
                    }
                }
            }
        }
        // Holds only kept and accepted edges, matching graph.
        links[id] = accepted
        revision++
    }

    fun refreshRadio(entity: NexusNodeBlockEntity) {
        val id = id(entity)
        if (nodes[id] !== entity || id in failures) return
        // A socket counts only if installed, and for information and monitor panels only while
        // their PORT state is set.
        val socket = WirelessSockets.installed(entity)?.takeIf {
            entity !is InformationPanelBlockEntity || entity.blockState.getValue(InformationPanelBlock.PORT)
        }?.takeIf {
            entity !is MonitorPanelBlockEntity || entity.blockState.getValue(MonitorPanelBlock.PORT)
        }
        // The subscription is rebuilt on each call, so moving to another anchor leaves no stale
        // entry in subscribers.
        subscriptions.remove(id)?.let { subscribers[it]?.remove(id) }
        socket?.let {
            subscriptions[id] = it.anchor
            subscribers.getOrPut(it.anchor) { linkedSetOf() }.add(id)
        }
        // The target is the first server of the anchor's online network whose hardware range the
        // socket's range reaches, given same dimension and squared distance.
        val anchor = socket?.let { desired ->
            networkServers(desired.anchor).firstOrNull { server ->
                val range = server.record()?.let(WirelessHardware::range)
                range != null && desired.range.reaches(range, entity.level!!.dimension() == server.level!!.dimension(), entity.blockPos.distSqr(server.blockPos))
            }
        }
        val target = anchor?.let { Companion.id(it) }
        val old = radioEdges[id]
        // Returns early when the target is unchanged and either absent or already linked; a
        // refused radio link is tried again on every call.
        if (old == target && (target == null || links[id].orEmpty().contains(target))) return
        // The old radio edge is swapped for the new target while physical edges are kept.
        val next = links[id].orEmpty().toMutableSet().apply { old?.let { remove(it) } }
        if (target == null) radioEdges.remove(id) else {
            radioEdges[id] = target
            next.add(target)
        }
        updateEdges(id, next)
    }

    fun refreshSubscribers(server: ServerBlockEntity) {
        // Re-evaluates every subscribed node, not only those on this server's anchor.
        subscriptions.keys.toList().mapNotNull(nodes::get).forEach(::refreshRadio)
    }

    fun refreshRadiosIfChanged() {
        // Runs once per revision; radioRevision takes the value after the pass, so edges it
        // changes do not trigger another pass.
        if (radioRevision == revision) return
        subscriptions.keys.toList().mapNotNull(nodes::get).forEach(::refreshRadio)
        radioRevision = revision
    }

    fun restore() {
        // Resynchronises sockets on every node, then refreshes radio subscribers once for each
        // anchor server.
        nodes.values.toList().forEach(WirelessSockets::synchronize)
        anchors.values.toList().forEach(::refreshSubscribers)
    }

    fun detach(entity: NexusNodeBlockEntity) {
        val id = id(entity)
        // Only the entity currently registered at this id is removed.
        if (nodes[id] !== entity) return
        graph.remove(id)
        links.remove(id)?.forEach { links[it]?.remove(id) }
        nodes.remove(id)
        failures.remove(id)
        if (controllers[entity.networkId] === entity) controllers.remove(entity.networkId)
        subscriptions.remove(id)?.let { subscribers[it]?.remove(id) }
        radioEdges.remove(id)
        // When this was the anchor server, radio edges pointing at it are dropped and subscribers
        // re-evaluated so they can find another server.
        if (entity is ServerBlockEntity && anchors[entity.networkId] === entity) {
            anchors.remove(entity.networkId)
            radioEdges.entries.removeIf { it.value == id }
            refreshSubscribers(entity)
        }
        revision++
        if (entity.networkId != null) {
            // Failed nodes whose problem has cleared get another attempt to join
            failures.keys.mapNotNull(nodes::get).filter { it.nodeProblem == null }.forEach {
                // Removing from nodes and failures first stops attach from returning early on the
                // same instance; the list is built before the loop changes failures.
                nodes.remove(Companion.id(it))
                failures.remove(Companion.id(it))
                attach(it)
            }
        }
    }

    fun networkAt(id: NodeId): NexusNetwork? {
        // Networks touching a failed node, or sharing its identity, are withheld while failures exist
        if (failures.isNotEmpty() && faultRevision != revision) {
            // Recomputed only when revision has moved since the last build.
            val networks = failures.keys.mapNotNull { nodes[it]?.networkId }.toSet()
            // Endpoints are the six positions around each failed node plus every registered node
            // sharing a failed node's networkId; a failed node beside a five-node cable run blocks
            // all five.
            val endpoints = failures.keys.flatMap { failed -> nodes[failed]?.let { source -> Direction.entries.map { nodeId(CoreLocation.at(source.level as ServerLevel, source.blockPos.relative(it))) } }.orEmpty() } +
                nodes.filterValues { it.networkId in networks }.keys
            blocked = endpoints.flatMap { graph.networkAt(it)?.nodes.orEmpty() }.toSet()
            faultRevision = revision
        }
        return if (failures.isNotEmpty() && id in blocked) null else graph.networkAt(id)
    }

    /**
     * Unlike identitiesAt, this includes identities whether or not the registry marks them active.
     */
    fun accessIdentitiesAt(id: NodeId): Set<UUID> =
        graph.networkAt(id)?.nodes.orEmpty().mapNotNull(nodes::get).mapNotNull { node ->
            if (node.role == NodeRole.CONTROLLER) node.networkId else node.rememberedNetwork
        }.toSet()

    /**
     * Empty for an unregistered id; otherwise controller networkIds and remembered identities in
     * the network, kept only when the registry finds them active.
     */
    fun identitiesAt(id: NodeId): Set<UUID> {
        val entity = nodes[id] ?: return emptySet()
        val level = entity.level as ServerLevel
        val registry = CoreStorageData.get(level.server)
        return graph.networkAt(id)?.nodes.orEmpty().mapNotNull(nodes::get).mapNotNull { node ->
            if (node.role == NodeRole.CONTROLLER) node.networkId else node.rememberedNetwork
        }.filter { registry.identities.find(it)?.active == true }.toSet()
    }

    fun entity(id: NodeId) = nodes[id]
    fun server(id: UUID) = anchors[id]
    fun networkServers(anchor: UUID): List<ServerBlockEntity> {
        // Any registered node supplies the server for the identity registry, so with no nodes the
        // result is empty.
        val sample = nodes.values.firstOrNull() ?: return emptyList()
        val level = sample.level as ServerLevel
        // The anchor resolves to an identity whose controller must be registered and whose network
        // must be ONLINE.
        val identity = CoreStorageData.get(level.server).identities.resolve(anchor)
        val controller = controllers[identity] ?: return emptyList()
        return graph.networkAt(id(controller))?.takeIf { it.state == NetworkState.ONLINE }?.nodes.orEmpty().mapNotNull { nodes[it] as? ServerBlockEntity }.sortedWith(NetworkFabricServerOrder())
    }
    fun problem(): String? = failures.values.firstOrNull()

    companion object {
        // Ids combine dimension and block position, so the same coordinates in two dimensions stay
        // distinct.
        fun nodeId(location: CoreLocation): NodeId = NodeId("${location.dimension}|${location.position}")
        // Expects the entity's level to be a ServerLevel.
        fun id(entity: NexusNodeBlockEntity): NodeId = nodeId(CoreLocation.at(entity.level as ServerLevel, entity.blockPos))
    }
}
