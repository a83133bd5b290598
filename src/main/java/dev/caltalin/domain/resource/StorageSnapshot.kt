/*
 * Pairs a ledger revision with the stored and free quantities it reported.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceKey

data class StorageSnapshot(
    val revision: Long,
    val stored: Map<ResourceKey, Long>,
    val available: Map<ResourceKey, Long>,
)
