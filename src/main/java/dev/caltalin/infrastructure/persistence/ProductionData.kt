/*
 * Holds the persistent production state: machine host records by id, production network records by
 * id, and the ids of networks with active jobs. Records report changes back through changed or the
 * dirty callback, which keeps the active set current and marks the data for saving. write turns
 * hosts and then networks into an NBT compound at data version 6. read rebuilds them from versions
 * 1 to 6, reading some fields only for newer versions. It then cross-checks job ids, operation
 * tickets, supply links and ledger reservations, and throws on any mismatch.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.crafting.JobRecovery
import dev.caltalin.domain.job.JobCheckpoint
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

class ProductionData(
    private val dirty: () -> Unit
) {
    /**
     * Insertion-ordered maps make write emit hosts and networks in the order they were created or
     * read.
     */
    private val hosts = LinkedHashMap<UUID, MachineHostRecord>()
    private val networks = LinkedHashMap<UUID, ProductionRecord>()
    // Ids of the networks that currently have active jobs.
    private val active = LinkedHashSet<UUID>()

    fun networks(): List<ProductionRecord> = networks.values.toList()
    fun findNetwork(id: UUID): ProductionRecord? = networks[id]
    /**
     * Detached hosts are those with a null owner, sorted by UUID so the result does not depend on
     * map order.
     */
    fun detachedHostIds(): List<UUID> = hosts.values.filter { it.owner == null }.map(MachineHostRecord::id).sorted()
    fun findHost(id: UUID): MachineHostRecord? = hosts[id]
    fun hostOwners(): List<MachineHostRecord> = hosts.values.toList()

    /**
     * Only networks in the active set are scanned; a machine is busy when any assigned place in
     * their schedulers has it as its first element.
     */
    fun machineBusy(machine: UUID): Boolean = active.any { network ->
        networks[network]?.scheduler?.assignedPlaces()?.any { it.first == machine } == true
    }

    fun cancelJob(id: UUID): Boolean {
        // The first network whose scheduler knows the job handles it; false means no network has
        // that job id.
        val record = networks.values.firstOrNull { it.scheduler.job(id) != null } ?: return false
        record.scheduler.cancel(id)
        record.changed()
        return true
    }

    fun activeNetworks(dimension: String): List<ProductionRecord> =
        active.mapNotNull(networks::get).filter { it.controller.dimension == dimension }

    /**
     * Adds or removes the network from the active set depending on whether its scheduler still has
     * active jobs, then marks the data dirty.
     */
    internal fun changed(record: ProductionRecord) {
        if (record.scheduler.hasActiveJobs()) active += record.network else active -= record.network
        dirty()
    }

    fun network(id: UUID, controller: CoreLocation): ProductionRecord {
        networks[id]?.let {
            // An existing record is returned only for the same controller location; a different
            // location throws IllegalArgumentException instead of moving the record.
            require(it.controller == controller) { "Production Controller identity moved without reconciliation" }
            return it
        }
        // New records get ProductionNetworkChange, while records built in read get
        // ProductionRestoredNetworkChange.
        return ProductionRecord(id, controller, ProductionNetworkChange(this)).also {
            networks[id] = it
            dirty()
        }
    }

    /**
     * A null owner creates a detached host under a fresh random id.
     */
    fun createHost(owner: CoreLocation?): MachineHostRecord = MachineHostRecord(UUID.randomUUID(), owner, dirty).also {
        hosts[it.id] = it
        dirty()
    }

    fun createFixedHost(owner: CoreLocation, item: ResourceKey): MachineHostRecord {
        val host = MachineHostRecord(UUID.randomUUID(), owner, dirty, item)
        // check throws IllegalStateException if the single machine cannot be installed, and the
        // host is then never stored.
        check(host.install(InstalledMachine(UUID.randomUUID(), item)))
        hosts[host.id] = host
        dirty()
        return host
    }

    fun claimHost(id: UUID, owner: CoreLocation): MachineHostRecord? {
        val host = hosts[id] ?: return null
        // A host owned by a different location cannot be claimed. Claiming a host the caller
        // already owns returns it without marking dirty.
        if (host.owner != null && host.owner != owner) return null
        if (host.owner == null) {
            host.owner = owner
            dirty()
        }
        return host
    }

    fun ownedHost(id: UUID, owner: CoreLocation): MachineHostRecord? = hosts[id]?.takeIf { it.owner == owner }

    fun releaseHost(id: UUID, owner: CoreLocation) {
        // Does nothing when the host is missing or owned by another location.
        ownedHost(id, owner)?.also {
            it.owner = null
            dirty()
        }
    }

    fun write(items: ItemResourceCodec): CompoundTag {
        val tag = CompoundTag()
        // Version 6 is the highest that read accepts.
        tag.putInt("dataVersion", 6)
        val resources = ResourceNbtCodec(items)
        val jobs = JobNbtCodec(resources)
        tag.put("hosts", ListTag().also { list ->
            hosts.values.forEach { host ->
                list += CompoundTag().also { value ->
                    value.putUUID("id", host.id)
                    // Optional keys are written only when set; read tests for them with contains.
                    host.fixedMachine?.let { value.put("fixedMachine", resources.writeKey(it)) }
                    host.module?.let { value.put("module", resources.writeKey(it)) }
                    value.putLong("revision", host.revision)
                    CoreRecordCodec.writeLocation(value, host.owner)
                    value.put("machines", ListTag().also { machines ->
                        host.machines().forEach { machine ->
                            machines += CompoundTag().also { saved ->
                                saved.putUUID("id", machine.id)
                                saved.put("item", resources.writeKey(machine.item))
                            }
                        }
                    })
                }
            }
        })
        // Jobs and supply links are stored per network, and read checks them against that same
        // network's jobs.
        tag.put("networks", ListTag().also { list ->
            networks.values.forEach { record ->
                list += CompoundTag().also { value ->
                    value.putUUID("id", record.network)
                    value.put("transferBuffer", ResourceLedgerNbtCodec(items).write(record.transferBuffer.ledger))
                    CoreRecordCodec.writeLocation(value, record.controller)
                    value.put("jobs", ListTag().also { saved -> record.scheduler.checkpoints().forEach { saved += jobs.write(it) } })
                    value.put("supplies", SupplyDependencyCodec(resources).write(record.supplies))
                }
            }
        })
        return tag
    }

    fun read(tag: CompoundTag, items: ItemResourceCodec, cores: Collection<CoreRecord>) {
        val dataVersion = tag.getInt("dataVersion")
        // Any version outside 1 to 6 throws IllegalArgumentException before anything is read.
        require(dataVersion in 1..6)
        val resources = ResourceNbtCodec(items)
        val jobs = JobNbtCodec(resources)
        val machines = LinkedHashSet<UUID>()
        ResourceNbtCodec.compoundList(tag, "hosts").forEach { entry ->
            val value = entry as CompoundTag
            // Ids already present, whether earlier in the tag or loaded before, are rejected.
            require(value.hasUUID("id") && !hosts.containsKey(value.getUUID("id")))
            val host = MachineHostRecord(value.getUUID("id"), CoreRecordCodec.readLocation(value), dirty,
                if (value.contains("fixedMachine")) resources.readKey(value.getCompound("fixedMachine")) else null)
            ResourceNbtCodec.compoundList(value, "machines").forEach { machineTag ->
                val machine = machineTag as CompoundTag
                // The machines set is shared by all hosts, so machine ids must be unique across
                // the whole tag, not just within one host.
                require(machine.hasUUID("id") && machines.add(machine.getUUID("id")))
                require(host.install(InstalledMachine(machine.getUUID("id"), resources.readKey(machine.getCompound("item")))))
            }
            // A fixed host must hold exactly one machine.
            require(host.fixedMachine == null || host.machines().size == 1)
            // Module and revision exist only from version 5, and revision must be stored as a long
            // tag.
            if (tag.getInt("dataVersion") >= 5) {
                if (value.contains("module")) host.changeModule(resources.readKey(value.getCompound("module")))
                require(value.contains("revision", Tag.TAG_LONG.toInt()))
                host.restoreRevision(value.getLong("revision"))
            }
            hosts[host.id] = host
        }
        val jobIds = LinkedHashSet<UUID>()
        val reservedJobIds = LinkedHashSet<UUID>()
        val physicalTickets = LinkedHashSet<UUID>()
        val restored = LinkedHashMap<ProductionRecord, List<JobCheckpoint>>()
        ResourceNbtCodec.compoundList(tag, "networks").forEach { entry ->
            val value = entry as CompoundTag
            require(value.hasUUID("id") && !networks.containsKey(value.getUUID("id")))
            // Unlike hosts, a network must have a controller location; a missing one fails
            // requireNotNull.
            val record = ProductionRecord(value.getUUID("id"), requireNotNull(CoreRecordCodec.readLocation(value)), ProductionRestoredNetworkChange(this))
            // Before version 2 no buffer was saved, so the record keeps the buffer it was
            // constructed with.
            if (tag.getInt("dataVersion") >= 2) record.transferBuffer.restore(ResourceLedgerNbtCodec(items).read(value.getCompound("transferBuffer")))
            val checkpoints = ResourceNbtCodec.compoundList(value, "jobs").map { jobs.read(it as CompoundTag) }
            val operations = checkpoints.flatMap { it.progress }.flatMap { it.operations }
            val tickets = operations.mapNotNull { it.ticket }
            // physicalTickets spans all networks, so a ticket may belong to only one operation in
            // the whole tag.
            require(tickets.all(physicalTickets::add)) { "Physical operation ticket belongs to more than one operation" }
            // A network may hold at most 64 non-terminal jobs.
            require(checkpoints.count { !it.view.state.terminal } <= 64)
            // For versions below 4 each buffer reservation must belong to a non-terminal job of
            // this network. Newer data is covered by the global checks after the loop.
            require(dataVersion >= 4 || record.transferBuffer.ledger.checkpoint().reservations.keys.all { id ->
                checkpoints.any { it.view.id == id && !it.view.state.terminal }
            }) { "Transfer buffer reservation belongs to another network or a missing job" }
            record.scheduler.restore(checkpoints)
            // From version 6, every supply link's parent operation and child must both be jobs of
            // this network.
            if (tag.getInt("dataVersion") >= 6) {
                SupplyDependencyCodec(resources).read(value, record.supplies)
                require(record.supplies.entries().all { link ->
                    checkpoints.any { it.view.id == link.operation.parent } && checkpoints.any { it.view.id == link.child }
                }) { "Supply dependency references a missing job" }
            }
            restored[record] = checkpoints
            networks[record.network] = record
            if (record.scheduler.hasActiveJobs()) active += record.network
        }
        // A job's reservations may be spread across core ledgers and any network's transfer
        // buffer, so all of them are searched.
        val storageLedgers = cores + networks.values.map(ProductionRecord::transferBuffer)
        restored.forEach { (record, checkpoints) ->
            checkpoints.forEach { checkpoint ->
                require(jobIds.add(checkpoint.view.id))
                if (!checkpoint.view.state.terminal) reservedJobIds += checkpoint.view.id
                val owners = storageLedgers.filter { it.ledger.reserved(checkpoint.view.id) != null }
                // The reservations held across the ledgers must match what the job's progress expects.
                val live = LinkedHashMap<ResourceKey, Long>()
                // Quantities are summed per key over all owning ledgers. For example, 3 in a core
                // plus 2 in a buffer gives 5, which must equal the expected reservation.
                owners.forEach { owner -> owner.ledger.reserved(checkpoint.view.id).orEmpty().forEach { (key, quantity) -> live.addExact(key, quantity) } }
                require(live == JobRecovery.expectedReservation(checkpoint)) { "Job reservation does not match its progress" }
                // Terminal jobs and jobs with a pending reservation must own nothing. Other jobs
                // have their owning ledgers handed to the network's inventory.
                if (checkpoint.view.state.terminal || checkpoint.reservationPending) require(owners.isEmpty()) { "Terminal job still owns reservations" } else record.inventory.restore(checkpoint.view.id, owners)
            }
        }
        // Only non-terminal restored jobs may hold reservations, so any reservation key in any
        // ledger that is not such a job fails as an orphan.
        require((cores + networks.values.map(ProductionRecord::transferBuffer)).flatMap { it.ledger.checkpoint().reservations.keys }.all {
            it in reservedJobIds
        }) { "Orphan resource reservation" }
    }
}
