/*
 * Keeps server records keyed by id, each binding a storage core, an energy store and a machine
 * host from the shared CoreStorageData to one optional owner location, with drive data held
 * alongside. Creating, claiming and releasing a server move ownership of all its parts together
 * and call dirty after each change. Writing emits NBT at data version 4, and reading accepts
 * versions 1 to 4. Reading looks up cores, energy stores and hosts that already exist in data, so
 * that data must be loaded first. Any inconsistent record fails through require.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.domain.hardware.ServerHardware
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.integration.nexus.DriveIdentity
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import java.util.UUID

class ServerData(private val data: CoreStorageData, private val dirty: () -> Unit) {
    /**
     * Insertion order is kept, so write emits servers in the order they were created or read.
     */
    private val records = LinkedHashMap<UUID, ServerRecord>()
    internal val drives = DriveData(data, dirty)
    fun find(id: UUID) = records[id]
    fun owners() = records.values.toList()
    /**
     * A core counts as taken if it is mounted as a drive or serves as the core of any server.
     */
    fun containsCore(id: UUID) = drives.containsCore(id) || records.values.any { it.core.id == id }
    fun containsHost(id: UUID) = records.values.any { it.machines.id == id }
    fun containsEnergy(id: UUID) = records.values.any { it.power.id == id }
    fun create(id: UUID, owner: CoreLocation): ServerRecord {
        // The new id must not already name a server or a production network.
        check(id !in records && data.production.findNetwork(id) == null)
        val server = ServerRecord(id, owner, data.create(owner, emptyMap()), data.energy.create(owner, NexusServerConfig.energyCapacity.get().toLong()), data.production.createHost(owner), data.production, dirty, data)
        records[id] = server
        dirty()
        return server
    }

    fun owned(id: UUID, owner: CoreLocation): ServerRecord? {
        val server = records[id] ?: return null
        // A server owned elsewhere, or one with any part held by a different owner, yields null
        // rather than an error.
        return server.takeIf { it.owner == owner && it.storage.units().all { unit -> unit.owner == owner } && it.power.owner == owner && it.machines.owner == owner }
    }

    fun claim(id: UUID, owner: CoreLocation): ServerRecord? {
        val server = records[id] ?: return null
        // Claiming fails if another owner holds the server, or if any part's owner differs from
        // the server's own owner, null included.
        if (server.owner != null && server.owner != owner || server.storage.units().any { it.owner != server.owner } || server.power.owner != server.owner || server.machines.owner != server.owner) return null
        val ledger = data.production.findNetwork(id)
        // A network under this id that is controlled elsewhere is moved only for an unowned server
        // with no active jobs and an empty transfer buffer. For example, an unowned server with
        // one running job returns null.
        if (ledger != null && ledger.controller != owner) {
            if (server.owner != null || ledger.scheduler.hasActiveJobs() || ledger.transferBuffer.ledger.snapshot().stored.isNotEmpty()) return null
            ledger.relocate(owner)
        }
        // If the caller already owns the server, it is returned unchanged and dirty is not called.
        if (server.owner == null) {
            server.owner = owner
            // Each claim must return the very instance the server holds, which confirms that
            // records and storage still agree.
            server.storage.units().forEach { check(data.claim(it.id, owner) === it) }
            check(data.energy.claim(server.power.id, owner) === server.power)
            check(data.production.claimHost(server.machines.id, owner) === server.machines)
            dirty()
        }
        return server
    }

    fun release(id: UUID, owner: CoreLocation) {
        // Does nothing unless the caller owns the server and every part of it.
        val server = owned(id, owner) ?: return
        server.owner = null
        server.storage.units().forEach { data.release(it.id, owner) }
        data.energy.release(server.power.id, owner)
        data.production.releaseHost(server.machines.id, owner)
        dirty()
    }

    fun write(codec: ItemResourceCodec) = CompoundTag().apply {
        val resources = ResourceNbtCodec(codec)
        putInt("dataVersion", 4)
        put("drives", drives.write(codec))
        put("servers", ListTag().apply {
            records.values.forEach { server ->
                add(CompoundTag().apply {
                    putUUID("id", server.id); putUUID("core", server.core.id); putUUID("energy", server.power.id); putUUID("machines", server.machines.id)
                    CoreRecordCodec.writeLocation(this, server.owner); putLong("credit", server.credit); putLong("revision", server.hardwareRevision)
                    putBoolean("legacyStorage", server.storage.legacy)
                    // Each bay is written as one entry, and an empty bay is written as an empty
                    // compound so bay positions survive. Read maps such entries back to null.
                    put("items", ListTag().apply { server.items().forEach { add(CompoundTag().apply { it?.let { key -> put("item", resources.writeKey(key)) } }) } })
                })
            }
        })
    }

    fun read(tag: CompoundTag, codec: ItemResourceCodec) {
        require(tag.getInt("dataVersion") in 1..4)
        // Drive data exists only from version 4 on.
        if (tag.getInt("dataVersion") >= 4) drives.read(ResourceNbtCodec.compoundList(tag, "drives"), codec)
        val resources = ResourceNbtCodec(codec)
        ResourceNbtCodec.compoundList(tag, "servers").forEach { raw ->
            val nbt = raw as CompoundTag
            require(nbt.hasUUID("id") && nbt.hasUUID("core") && nbt.hasUUID("energy") && nbt.contains("credit", Tag.TAG_LONG.toInt()) && nbt.contains("revision", Tag.TAG_LONG.toInt()))
            val id = nbt.getUUID("id")
            val core = requireNotNull(data.find(nbt.getUUID("core")))
            val energy = requireNotNull(data.energy.find(nbt.getUUID("energy")))
            // Rejects a repeated server id, a core already used by another server's storage, and
            // an energy store already bound to a server.
            require(id !in records && records.values.none { server -> server.storage.units().any { it.id == core.id } } && !containsEnergy(energy.id))
            val owner = CoreRecordCodec.readLocation(nbt)
            require(core.owner == owner && energy.owner == owner)
            // Version 1 data has no machine host, so a fresh one is created for the owner.
            val machines = if (tag.getInt("dataVersion") >= 2) nbt.hasUUID("machines").let { require(it); requireNotNull(data.production.findHost(nbt.getUUID("machines"))) } else data.production.createHost(owner)
            require(machines.owner == owner && machines.fixedMachine == null && !containsHost(machines.id))
            val server = ServerRecord(id, owner, core, energy, machines, data.production, dirty, data)
            // From version 4 on, the legacy flag is mandatory. Older data is always restored as
            // legacy storage.
            require(tag.getInt("dataVersion") < 4 || nbt.contains("legacyStorage", Tag.TAG_BYTE.toInt()))
            server.storage.restore(tag.getInt("dataVersion") < 4 || nbt.getBoolean("legacyStorage"))
            val items = ResourceNbtCodec.compoundList(nbt, "items").map { entry -> (entry as CompoundTag).takeIf { it.contains("item") }?.let { resources.readKey(it.getCompound("item")) } }
            server.restore(items, nbt.getLong("credit"), nbt.getLong("revision"))
            records[id] = server
        }
        // Each mounted drive must match the item held in its server bay.
        drives.all().forEach { drive ->
            drive.server?.let {
                val server = requireNotNull(records[it])
                // A mounted drive cannot belong to a legacy server, and its core owner must match
                // the server's owner.
                require(!server.storage.legacy && server.owner == drive.core.owner)
                val item = requireNotNull(server.items()[drive.bay])
                require(item.id == drive.item.id && DriveIdentity.read(item) == drive.reference)
            }
        }
        // Each filled drive bay must have a matching mounted drive.
        records.values.forEach { server ->
            if (!server.storage.legacy) {
                val mounts = drives.mounted(server.id)
                // If a server has any mounts, at least one must use the server's own core.
                require(mounts.isEmpty() || mounts.any { it.core === server.core })
                // Every filled bay of the drive kind needs a mount at that same bay with a
                // matching drive identity.
                server.items().forEachIndexed { bay, item -> if (item != null && ServerHardware.bays[bay] == HardwareKind.DRIVE) require(mounts.any { it.bay == bay && it.reference == DriveIdentity.read(item) }) }
            }
        }
    }
}
