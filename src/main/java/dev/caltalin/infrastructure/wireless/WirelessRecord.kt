/*
 * Holds one wireless entry: id, item key and range are fixed, while anchor, dimension and
 * generation can change, and node and owner start as null unless given.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.persistence.CoreLocation
import java.util.UUID

class WirelessRecord(
    val id: UUID,
    val item: ResourceKey,
    val range: WirelessRange,
    var anchor: UUID,
    var dimension: String,
    var generation: Long,
    var node: UUID? = null,
    var owner: CoreLocation? = null,
)
