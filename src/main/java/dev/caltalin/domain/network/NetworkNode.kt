/*
 * Describes a network node; only controllers and servers carry a network id, and only they may be
 * cluster members.
 */
package dev.caltalin.domain.network

import java.util.UUID

data class NetworkNode(
    val id: NodeId,
    val role: NodeRole,
    val networkId: UUID? = null,
    val clusterMember: Boolean = false,
) {
    init {
        require(role in setOf(NodeRole.CONTROLLER, NodeRole.SERVER) == (networkId != null))
        require(!clusterMember || role in setOf(NodeRole.CONTROLLER, NodeRole.SERVER))
    }
}
