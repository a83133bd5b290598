/*
 * Holds one network's identity: its node, creator, ordinal, optional custom name and active flag.
 */
package dev.caltalin.domain.network

import java.util.UUID

data class NetworkIdentity(
    val id: UUID,
    val location: NodeId,
    val creator: String,
    val ordinal: Int,
    val customName: String? = null,
    val active: Boolean = true,
)
