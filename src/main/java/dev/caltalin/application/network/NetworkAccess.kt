package dev.caltalin.application.network

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NetworkTopology
import dev.caltalin.domain.network.NodeId
import java.util.UUID

/**
 * Decides whether an attached machine node is still part of the terminal's
 * current online graph.
 */
class NetworkAccess(
    private val topology: NetworkTopology,
    private val terminal: NodeId,
    private val expectedNetwork: UUID
) {
    fun reaches(node: NodeId): Boolean {
        val network = topology.networkAt(terminal) ?: return false
        return network.state == NetworkState.ONLINE &&
            network.id == expectedNetwork &&
            network.nodes.contains(node)
    }
}
