/*
 * Wraps one ResourceLedger with an id and an optional owner location so storage code can use it as
 * a StorageUnit. changed forwards to the callback given at construction.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.application.storage.StoragePlacement
import dev.caltalin.application.storage.StorageTraffic
import dev.caltalin.application.storage.StorageUnit
import dev.caltalin.domain.resource.ResourceLedger

import java.util.UUID

/** Minecraft adapter over one domain ledger. */
class CoreRecord(
    override val id: UUID,
    override val ledger: ResourceLedger,
    override var owner: CoreLocation?,
    private val onChanged: () -> Unit,
) : StorageUnit, OwnedRecord {
    /**
     * Traffic and placement start null and are not set anywhere in this class.
     */
    override var traffic: StorageTraffic? = null
    override var placement: StoragePlacement? = null

    override fun changed() = onChanged()
}
