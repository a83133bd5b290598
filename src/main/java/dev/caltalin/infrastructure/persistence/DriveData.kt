/*
 * Keeps an in-memory registry of drive records, with indexes for the cores they use, the server
 * bays they occupy and the drives flagged for evacuation. Records enter only through register,
 * which is called from legacy import, install and read. Install, detach and renewDetached raise a
 * per-drive generation; problem compares that generation with the one carried by an item's
 * DriveIdentity, so older copies of an item are rejected. Every successful mutation calls dirty().
 * read resolves cores through CoreStorageData, so those cores must already be loaded before drives
 * are read.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.NexusCapacityResourceType
import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.hardware.ServerHardware
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.integration.nexus.DriveIdentity
import java.util.SortedMap
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** Registry of physical drives, their backing cores and the server bays they are mounted in. */
internal class DriveData(private val data: CoreStorageData, private val dirty: () -> Unit) {
    /**
     * Insertion-ordered, so write emits drives in the order they were registered.
     */
    private val records = linkedMapOf<UUID, DriveRecord>()
    /**
     * Ids of cores already backing a drive, so one core backs at most one drive.
     */
    private val cores = mutableSetOf<UUID>()
    /**
     * Per server, bay index to drive, sorted so mounted() returns drives in bay order.
     */
    private val servers = linkedMapOf<UUID, SortedMap<Int, DriveRecord>>()
    /**
     * Mirrors each record's evacuating flag; install, detach, evacuate and read keep the two in
     * step.
     */
    private val evacuating = linkedSetOf<UUID>()

    /**
     * Ids without a record are silently skipped.
     */
    fun migrations(): List<DriveRecord> = evacuating.mapNotNull(records::get)
    fun find(id: UUID): DriveRecord? = records[id]
    fun containsCore(id: UUID): Boolean = id in cores
    fun all(): List<DriveRecord> = records.values.toList()
    fun mounted(server: UUID): List<DriveRecord> = servers[server]?.values?.toList().orEmpty()

    private fun register(drive: DriveRecord) {
        // cores.add runs only when the drive id is new; a duplicate core makes add return false,
        // so check throws before records is touched.
        check(drive.id !in records && cores.add(drive.core.id))
        records[drive.id] = drive
        // Unmounted drives are kept out of the bay index.
        drive.server?.let { servers.getOrPut(it, ::sortedMapOf)[drive.bay] = drive }
    }

    fun importLegacy(
        server: UUID,
        owner: CoreLocation,
        primary: CoreRecord,
        entries: List<Pair<Int, ResourceKey>>,
        contents: List<ResourceLedger>,
        codec: ItemResourceCodec
    ): List<ResourceKey> {
        // Entries and contents must pair up one to one, the server must have no drives yet, and
        // the primary core must be unused and free of reservations.
        check(
            entries.size == contents.size &&
                entries.isNotEmpty() &&
                mounted(server).isEmpty() &&
                !containsCore(primary.id) &&
                primary.ledger.checkpoint().reservations.isEmpty()
        )
        // Fails before anything changes if the ledger revision can no longer advance.
        Math.incrementExact(primary.ledger.revision)
        // The first entry reuses the primary core and each later entry gets a fresh core holding
        // its own ledger; for three entries that is the primary plus two new cores, all at
        // generation 1.
        val prepared = entries.mapIndexed { index, (bay, item) ->
            val core = if (index == 0) primary else
                CoreRecord(UUID.randomUUID(), contents[index], owner, dirty)
            DriveRecord(UUID.randomUUID(), item, core, server, bay, 1L)
        }
        // Fresh ids are verified and references built before any state changes.
        check(prepared.all { it.id !in records } && prepared.drop(1).all { data.find(it.core.id) == null })
        val references = prepared.map { drive -> drive.reference.item(drive.item, codec) }
        // The primary keeps only the first entry's contents; the other entries' contents live in
        // the new cores.
        primary.ledger.repartitionUnreserved(contents.first())
        prepared.drop(1).forEach { data.addPrepared(it.core) }
        prepared.forEach(::register)
        dirty()
        return references
    }

    /**
     * Returns null for a plain item with no components, or for a known drive that is detached and
     * current; otherwise it returns a reason code, checked in this order.
     */
    fun problem(item: ResourceKey): String? {
        if (item.components.isEmpty()) return null
        val identity = DriveIdentity.read(item) ?: return "drive_invalid"
        val drive = find(identity.id) ?: return "drive_missing"
        // For example, a record at generation 3 after a detach rejects an item still carrying 2.
        if (drive.generation != identity.generation || drive.item.id != item.id) return "drive_stale"
        return if (drive.server == null && drive.core.owner == null) null else "drive_mounted"
    }

    fun install(server: UUID, bay: Int, owner: CoreLocation, item: ResourceKey, reusable: CoreRecord?): DriveRecord {
        check(problem(item) == null && mounted(server).none { it.bay == bay })
        val identity = DriveIdentity.read(item)
        // An item with an identity reuses its record, which the earlier problem check guarantees
        // exists; otherwise a new drive is built from the item's hardware definition.
        val drive = if (identity != null) checkNotNull(find(identity.id)) else {
            val definition = checkNotNull(NexusExtensions.registry.hardware(item))
            // A reusable core is taken only if it is empty, has no reservations and backs no other
            // drive; otherwise a new core is created.
            val core = reusable?.takeIf {
                it.ledger.snapshot().stored.isEmpty() &&
                    it.ledger.checkpoint().reservations.isEmpty() &&
                    !containsCore(it.id)
            }
                ?: data.create(owner, definition.capacities)
            check(core.ledger.resize(definition.capacities))
            // A new record starts unmounted at generation 0, so the increment below makes its
            // first mounted generation 1, the minimum read accepts.
            DriveRecord(UUID.randomUUID(), item, core, null, -1, 0L).also(::register)
        }
        // Each install raises the generation, so items issued earlier become stale.
        drive.generation = Math.incrementExact(drive.generation)
        drive.server = server
        drive.bay = bay
        servers.getOrPut(server, ::sortedMapOf)[bay] = drive
        drive.core.owner = owner
        drive.evacuating = false
        evacuating.remove(drive.id)
        dirty()
        return drive
    }

    fun detach(drive: DriveRecord) {
        check(drive.server != null &&
            drive.core.ledger.checkpoint().reservations.isEmpty())
        drive.generation = Math.incrementExact(drive.generation)
        drive.server?.let { server ->
            servers[server]?.let {
                it.remove(drive.bay)
                // Removes an emptied bay map so the index holds no empty entries.
                if (it.isEmpty()) servers.remove(server)
            }
        }
        drive.server = null
        drive.bay = -1
        drive.core.owner = null
        drive.evacuating = false
        evacuating.remove(drive.id)
        dirty()
    }

    fun evacuate(drive: DriveRecord, value: Boolean) {
        check(drive.server != null)
        // No change means no dirty() call.
        if (drive.evacuating == value) return
        drive.evacuating = value
        if (value) evacuating.add(drive.id) else evacuating.remove(drive.id)
        dirty()
    }

    /**
     * Raises the generation of an unmounted drive so older copies of its item fail problem with
     * drive_stale.
     */
    fun renewDetached(drive: DriveRecord) {
        check(records[drive.id] === drive &&
            drive.server == null &&
            drive.core.owner == null &&
            drive.core.ledger.checkpoint().reservations.isEmpty())
        drive.generation = Math.incrementExact(drive.generation)
        dirty()
    }

    fun write(codec: ItemResourceCodec): ListTag {
        val list = ListTag()
        val resources = ResourceNbtCodec(codec)
        records.values.forEach { record ->
            list.add(CompoundTag().apply {
                putUUID("id", record.id)
                putUUID("core", record.core.id)
                put("item", resources.writeKey(record.item))
                /**
                 * The server key is omitted when the drive is unmounted, and read treats its
                 * absence as unmounted.
                 */
                record.server?.let { putUUID("server", it) }
                putInt("bay", record.bay)
                putLong("generation", record.generation)
                putBoolean("evacuating", record.evacuating)
            })
        }
        return list
    }

    /**
     * A failing require throws IllegalArgumentException, leaving entries read before it
     * registered.
     */
    fun read(entries: ListTag, codec: ItemResourceCodec) {
        val resources = ResourceNbtCodec(codec)
        entries.forEach { node ->
            val tag = node as CompoundTag
            require(
                tag.hasUUID("id") &&
                    tag.hasUUID("core") &&
                    tag.contains("generation", Tag.TAG_LONG.toInt()) &&
                    tag.contains("bay", Tag.TAG_INT.toInt()) &&
                    tag.contains("evacuating", Tag.TAG_BYTE.toInt())
            )
            val id = tag.getUUID("id")
            val core = requireNotNull(data.find(tag.getUUID("core")))
            val item = resources.readKey(tag.getCompound("item"))
            // The stored item must carry no components.
            require(
                id !in records && core.id !in cores &&
                    item.components.isEmpty() &&
                    tag.getLong("generation") >= 1L
            )
            require(!tag.contains("server") || tag.hasUUID("server"))
            val server = if (tag.hasUUID("server")) tag.getUUID("server") else null
            val bay = tag.getInt("bay")
            // Unmounted means bay -1, no core owner and no evacuation; mounted requires a bay
            // index whose slot kind is DRIVE.
            require(
                if (server == null) {
                    bay == -1 && core.owner == null && !tag.getBoolean("evacuating")
                } else {
                    bay in ServerHardware.bays.indices && ServerHardware.bays[bay] == HardwareKind.DRIVE
                }
            )
            val definition = NexusExtensions.registry.hardware(item)
            // Only additive upgrades are migrated here: old {A:64} to {A:64, B:8}, where B is a
            // capacity type, is resized, while {A:128} is rejected because no type is added.
            if (definition != null && core.ledger.checkpoint().capacities != definition.capacities) {
                val oldCapacities = core.ledger.checkpoint().capacities
                val addedTypes = definition.capacities.keys - oldCapacities.keys
                val compatible = addedTypes.isNotEmpty() &&
                    oldCapacities.all { (type, amount) -> definition.capacities[type] == amount } &&
                    addedTypes.all { NexusExtensions.registry.resourceType(it) is NexusCapacityResourceType }
                require(compatible) { "Drive capacity change requires an explicit migration" }
                check(core.ledger.resize(definition.capacities))
                core.changed()
            }
            require(
                definition == null ||
                    (definition.kind == HardwareKind.DRIVE &&
                        core.ledger.checkpoint().capacities == definition.capacities)
            )
            // Two drives may not share a bay on one server.
            require(server == null || mounted(server).none { it.bay == bay })
            register(DriveRecord(
                id,
                item,
                core,
                server,
                bay,
                tag.getLong("generation"),
                tag.getBoolean("evacuating")
            ))
            if (tag.getBoolean("evacuating")) evacuating += id
        }
    }
}
