/*
 * Keeps an undirected graph of nodes and lazily builds one NexusNetwork per connected component,
 * caching it under every node of that component. Each edge or node change first drops the cached
 * networks of the components it touches, so the next networkAt call rebuilds them by breadth-first
 * search. A component's state depends on how many non-cluster Controllers it holds, and its
 * authority set falls back to Controller identities when it has no Servers or cluster members.
 */
package dev.caltalin.domain.network

import java.util.Collections
import java.util.UUID

/** Undirected graph of nodes; each connected component forms one cached network. */
public class NetworkTopology {
    private val nodes = linkedMapOf<NodeId, NetworkNode>()
    private val neighbors = linkedMapOf<NodeId, MutableSet<NodeId>>()
    private val cached = linkedMapOf<NodeId, NexusNetwork>()

    public fun add(node: NetworkNode) {
        require(node.id !in nodes) { "Duplicate node: ${node.id}" }
        // Non-null network identities must be unique across all nodes.
        require(node.networkId == null || nodes.values.none { it.networkId == node.networkId }) {
            "Duplicate Controller identity: ${node.networkId}"
        }
        nodes[node.id] = node
        neighbors[node.id] = linkedSetOf()
    }

    public fun connect(first: NodeId, second: NodeId) {
        require(first != second && first in nodes && second in nodes)
        if (second in neighbors.getValue(first)) return
        // Invalidating before linking clears the cached networks of both old components, which the
        // new edge merges.
        invalidate(setOf(first, second))
        neighbors.getValue(first) += second
        neighbors.getValue(second) += first
    }

    public fun disconnect(first: NodeId, second: NodeId) {
        if (second !in neighbors[first].orEmpty()) return
        invalidate(setOf(first, second))
        neighbors.getValue(first) -= second
        neighbors.getValue(second) -= first
    }

    public fun remove(id: NodeId) {
        if (id !in nodes) return
        invalidate(setOf(id))
        neighbors.getValue(id).forEach { neighbors.getValue(it) -= id }
        neighbors.remove(id)
        nodes.remove(id)
    }

    public fun networkAt(id: NodeId): NexusNetwork? {
        if (id !in nodes) return null
        cached[id]?.let { return it }
        val component = connectedNodes(id)
        val validControllers = component.map { nodes.getValue(it) }
            .filter { it.role == NodeRole.CONTROLLER && !it.clusterMember }
        val validServers = component.map { nodes.getValue(it) }
            .filter { it.role == NodeRole.SERVER || it.clusterMember }
        // For example, zero valid Controllers give NO_CONTROLLER, one gives ONLINE and two give
        // CONTROLLER_CONFLICT.
        val state = when {
            validControllers.isEmpty() -> NetworkState.NO_CONTROLLER
            validControllers.size == 1 -> NetworkState.ONLINE
            else -> NetworkState.CONTROLLER_CONFLICT
        }
        // A counted Controller without a network identity makes this throw IllegalStateException.
        val controllerIds = validControllers
            .map { it.networkId ?: error("Required value was null.") }
            .sorted()
            .toCollection(linkedSetOf())
        val onlineController = controllerIds.firstOrNull()
            .takeIf { state == NetworkState.ONLINE }
        val serverIds = validServers
            .map { it.networkId ?: error("Required value was null.") }
            .sorted()
            .toCollection(linkedSetOf())
        // Without Servers or cluster members, the Controller identities are used instead.
        val authorityIds = if (serverIds.isEmpty()) controllerIds else serverIds
        val network = NexusNetwork(
            onlineController,
            state,
            Collections.unmodifiableSet(component),
            Collections.unmodifiableSet(controllerIds),
            Collections.unmodifiableSet(authorityIds),
        )
        // Every node of the component shares one cached instance, so invalidate can reach all of
        // them through its nodes.
        component.forEach { cached[it] = network }
        return network
    }

    private fun connectedNodes(start: NodeId): Set<NodeId> {
        val result = linkedSetOf<NodeId>()
        val queue = ArrayDeque<NodeId>().apply { add(start) }
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            // A node queued twice is expanded only once, since add returns false on repeats.
            if (result.add(current)) neighbors.getValue(current).forEach(queue::addLast)
        }
        // Sorting by value gives the same order whatever the traversal order was.
        return result.sortedWith(compareBy(NodeId::value)).toCollection(linkedSetOf())
    }

    private fun invalidate(affected: Set<NodeId>) {
        // For example, with A–B cached and C uncached, connect(B, C) removes the entries of A, B
        // and C.
        affected.flatMap { cached[it]?.nodes ?: setOf(it) }.toSet().forEach(cached::remove)
    }
}
