/*
 * Drive state: fixed id, item and core, plus a mutable server, bay, generation and evacuation
 * flag.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.integration.nexus.DriveIdentity
import java.util.UUID

class DriveRecord(
    val id: UUID,
    val item: ResourceKey,
    val core: CoreRecord,
    var server: UUID?,
    var bay: Int,
    var generation: Long,
    var evacuating: Boolean = false
) {
    /**
     * Built anew on each read, so it reflects the current generation.
     */
    val reference: DriveIdentity
        get() = DriveIdentity(id, generation)
}
