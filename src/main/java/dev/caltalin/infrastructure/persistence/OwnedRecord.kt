/*
 * Records with a UUID identity and a reassignable, nullable owner location.
 */
package dev.caltalin.infrastructure.persistence

import java.util.UUID

interface OwnedRecord {
    val id: UUID
    var owner: CoreLocation?
}
