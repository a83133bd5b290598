/*
 * Records an owner of a given portable kind, with its id and stored core location.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.infrastructure.persistence.CoreLocation
import java.util.UUID

internal data class OrphanedOwner(
    val kind: PortableOwnerKind,
    val id: UUID,
    val location: CoreLocation,
)
