/*
 * Network snapshot whose controllers default to its own id, or none when the id is null, and whose
 * production owners default to the controllers.
 */
package dev.caltalin.domain.network

import java.util.UUID

data class NexusNetwork(
    val id: UUID?,
    val state: NetworkState,
    val nodes: Set<NodeId>,
    val controllers: Set<UUID> = id?.let(::setOf) ?: emptySet(),
    val productionOwners: Set<UUID> = controllers,
)
