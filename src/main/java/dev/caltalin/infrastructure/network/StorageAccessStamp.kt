/*
 * Value snapshot of a storage's network, status, core entries and revision counters, whose
 * revisions default to zero.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NexusNetwork
import java.util.UUID

data class StorageAccessStamp(
    val network: NexusNetwork?,
    val status: StorageStatus,
    val cores: List<Pair<UUID, Long>>,
    val externalRevision: Long = 0,
    val bufferRevision: Long = 0
)
