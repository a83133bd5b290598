/*
 * Holds a read-only snapshot of capacities per resource type, stored amounts per key, and reserved
 * amounts per owner, tagged with a revision.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.immutableQuantities
import java.util.Collections
import java.util.UUID

/** Immutable snapshot of ledger capacities, stored quantities and reservations. */
class LedgerCheckpoint(
    capacities: Map<ResourceTypeId, Long>,
    stored: Map<ResourceKey, Long>,
    reservations: Map<UUID, Map<ResourceKey, Long>>,
    val revision: Long
) {
    /**
     * toMap copies the argument first, so later changes by the caller do not show through.
     */
    val capacities: Map<ResourceTypeId, Long> = Collections.unmodifiableMap(capacities.toMap())
    val stored: Map<ResourceKey, Long> = stored.immutableQuantities()
    /**
     * mapValues builds a new outer map, so it does not follow the caller's map.
     */
    val reservations: Map<UUID, Map<ResourceKey, Long>> =
        Collections.unmodifiableMap(reservations.mapValues { it.value.immutableQuantities() })
}
