package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.hardware.ServerHardware
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.util.UUID

/**
 * The storage of one server: the drives mounted in its bays, each with its own core. The primary core is the
 * server's anchor: the core of one mounted drive, or an empty core while no drive is mounted. A legacy server
 * keeps everything in its primary core until [migrateLegacy] splits it into per-drive cores.
 */
class ServerDriveStorage(private val data: CoreStorageData, private val server: UUID, primary: CoreRecord) {
    var primary: CoreRecord = primary
        private set
    var legacy: Boolean = false
        private set

    fun restore(legacy: Boolean) {
        this.legacy = legacy
    }

    fun mounted(): List<DriveRecord> = if (legacy) emptyList() else data.hardware.drives.mounted(server)

    fun units(): List<CoreRecord> = (listOf(primary) + mounted().map { it.core }).distinct()

    fun problem(bay: Int, item: ResourceKey?, transport: Boolean): String? {
        // Drive bays of a legacy server change once its contents have moved into per-drive cores.
        if (legacy) return "drive_migrating"
        if (item != null) return data.hardware.drives.problem(item)
        val drive = mounted().singleOrNull { it.bay == bay } ?: return "drive_missing"
        val ledger = drive.core.ledger
        if (ledger.checkpoint().reservations.isNotEmpty()) return "drive_reserved"
        if (!transport && ledger.snapshot().stored.isNotEmpty()) return "drive_occupied"
        return null
    }

    /** Mounts or unmounts the drive in [bay]; returns the drive item stamped with its identity. */
    fun change(bay: Int, item: ResourceKey?, owner: CoreLocation, codec: ItemResourceCodec): ResourceKey? {
        check(!legacy && problem(bay, item, true) == null)
        val drives = data.hardware.drives
        if (item != null) {
            val drive = drives.install(server, bay, owner, item, primary)
            if (drive.core !== primary && !drives.containsCore(primary.id)) {
                // The anchor was not taken by this drive: the drive's core becomes the anchor.
                val anchor = primary
                primary = drive.core
                if (anchor.ledger.snapshot().stored.isEmpty() && anchor.ledger.checkpoint().reservations.isEmpty()) {
                    data.discardEmptyAnchor(anchor)
                }
            }
            return drive.reference.item(drive.item, codec)
        }
        val drive = mounted().single { it.bay == bay }
        drives.detach(drive)
        if (drive.core === primary) primary = mounted().firstOrNull()?.core ?: data.create(owner, emptyMap())
        return drive.reference.item(drive.item, codec)
    }

    /**
     * Splits a legacy server's single core over its installed drives, in bay order, and writes the stamped drive
     * items back into [items]. Returns false while that is not possible yet (reservations, unknown drives).
     */
    fun migrateLegacy(items: MutableList<ResourceKey?>, owner: CoreLocation, codec: ItemResourceCodec): Boolean {
        if (!legacy) return false
        val ledger = primary.ledger
        if (ledger.checkpoint().reservations.isNotEmpty()) return false
        val entries = items.indices
            .filter { ServerHardware.bays.getOrNull(it) == HardwareKind.DRIVE }
            .mapNotNull { bay -> items[bay]?.let { bay to it } }
        if (entries.isEmpty()) {
            if (!ledger.resize(emptyMap())) return false
            legacy = false
            return true
        }
        val definitions = entries.map { (_, item) -> NexusExtensions.registry.hardware(item) }
        if (entries.any { it.second.components.isNotEmpty() } || definitions.any { it?.kind != HardwareKind.DRIVE }) return false
        val contents = definitions.map { ResourceLedger(checkNotNull(it).capacities) }
        for ((key, amount) in ledger.snapshot().stored) {
            var remaining = amount
            for (target in contents) {
                val part = minOf(remaining, target.remainingCapacity(key.type).coerceAtLeast(0L))
                if (part > 0L) {
                    check(target.insert(ResourceStack(key, part)))
                    remaining -= part
                }
                if (remaining == 0L) break
            }
            if (remaining > 0L) return false
        }
        val references = data.hardware.drives.importLegacy(server, owner, primary, entries, contents, codec)
        entries.forEachIndexed { index, (bay, _) -> items[bay] = references[index] }
        legacy = false
        return true
    }
}
