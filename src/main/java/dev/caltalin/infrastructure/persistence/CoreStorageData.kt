package dev.caltalin.infrastructure.persistence

import com.mojang.logging.LogUtils

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.infrastructure.creature.CreatureVault
import dev.caltalin.infrastructure.network.NetworkIdentityData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.wireless.WirelessData

import java.io.File
import java.util.UUID

import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData

class CoreStorageData : SavedData() {
    private val records: MutableMap<UUID, CoreRecord> = mutableMapOf()
    private val snapshots = CoreSnapshotCache()
    private val quarantined: MutableList<CompoundTag> = mutableListOf()
    // Original root kept verbatim when the data could not be loaded safely
    private var preservedRoot: CompoundTag? = null
    private var registries: HolderLookup.Provider? = null
    internal var persist: ((File, HolderLookup.Provider) -> Unit)? = null
    var boundaryProblem: String? = null
        private set
    val production = ProductionData(CoreStorageProductionChange(this))
    val energy = EnergyData(CoreStorageEnergyChange(this))
    val wireless = WirelessData(CoreStorageWirelessChange(this))
    val identities = NetworkIdentityData(CoreStorageIdentitiesChange(this))
    val hardware = ServerData(this, CoreStorageHardwareChange(this))
    val creatures = CreatureVault(::changed)

    internal fun itemCodec(): ItemResourceCodec = ItemResourceCodec(checkNotNull(registries) { "Server registry access is unavailable" })

    var revision: Long = 0L
        private set

    fun create(owner: CoreLocation, capacity: Long): CoreRecord = create(owner, mapOf(ResourceTypeId.ITEM to capacity))

    fun create(owner: CoreLocation, capacities: Map<ResourceTypeId, Long>): CoreRecord {
        check(available()) { "Core storage data is quarantined" }
        val record = CoreRecord(UUID.randomUUID(), ResourceLedger(capacities), owner, ::changed)
        records[record.id] = record
        changed()
        return record
    }

    fun claim(id: UUID, owner: CoreLocation): CoreRecord? {
        val record = records[id] ?: return null
        return if (record.owner == null || record.owner == owner) {
            if (record.owner == null) {
                record.owner = owner
                changed()
            }
            record
        } else {
            null
        }
    }

    fun owned(id: UUID, owner: CoreLocation): CoreRecord? = records[id]?.takeIf { it.owner == owner }

    fun find(id: UUID): CoreRecord? = records[id]

    fun addPrepared(record: CoreRecord) {
        check(available() && record.id !in records)
        records[record.id] = record
        changed()
    }

    fun discardEmptyAnchor(record: CoreRecord) {
        check(records[record.id] === record && !hardware.containsCore(record.id) && record.ledger.checkpoint().reservations.isEmpty() && record.ledger.snapshot().stored.isEmpty())
        records.remove(record.id)
        changed()
    }

    fun owners(): List<CoreRecord> = records.values.toList()

    fun detached(id: UUID): Boolean = records[id]?.owner == null && records.containsKey(id)

    fun detachedIds(): List<UUID> = records.values.filter { it.owner == null }.map { it.id }.sorted()

    fun release(id: UUID, owner: CoreLocation) {
        val record = owned(id, owner) ?: return
        record.owner = null
        changed()
    }

    fun available(): Boolean = preservedRoot == null && boundaryProblem == null
    fun blockBoundary(reason: String) {
        boundaryProblem = reason
        setDirty(false)
        LogUtils.getLogger().error("Nexus resource authority blocked: {}", reason)
    }
    override fun save(file: File, registries: HolderLookup.Provider) {
        if (boundaryProblem != null) return
        val writer = persist
        if (writer == null) super.save(file, registries) else if (isDirty) writer(file, registries)
    }

    fun changed() {
        revision++
        setDirty()
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag = preservedRoot?.copy() ?: tag.merge(snapshot(registries))

    fun snapshot(registries: HolderLookup.Provider): CompoundTag {
        this.registries = registries
        preservedRoot?.let { return it }
        val result = CompoundTag()
        val codec = CoreRecordCodec(ItemResourceCodec(registries))
        result.putInt("dataVersion", 8)
        result.put("creatures", creatures.write())
        result.put("identities", identities.write())
        result.put("wireless", wireless.write(ItemResourceCodec(registries)))
        result.put("hardware", hardware.write(ItemResourceCodec(registries)))
        result.put("energy", energy.write())
        result.put("production", production.write(ItemResourceCodec(registries)))
        val list = ListTag()
        records.values.sortedBy { it.id }.forEach { list.add(snapshots.snapshot(it, codec)) }
        quarantined.forEach { list.add(it.copy()) }
        result.put("cores", list)
        return result
    }

    companion object {
        const val FILE_ID: String = "nexus_storage_cores"

        fun get(server: MinecraftServer): CoreStorageData {
            server.overworld().getData(NexusAttachments.boundaries).initialize()
            return raw(server).also { it.registries = server.registryAccess() }
        }

        fun raw(server: MinecraftServer): CoreStorageData = server.overworld().getData(NexusAttachments.coreFile).get(server)

        fun load(tag: CompoundTag, registries: HolderLookup.Provider): CoreStorageData {
            val result = CoreStorageData()
            result.registries = registries
            val cores = tag.get("cores")
            if (!tag.contains("dataVersion", Tag.TAG_INT.toInt()) || tag.getInt("dataVersion") !in 1..8 || cores !is ListTag || (!cores.isEmpty() && cores.elementType.toInt() != Tag.TAG_COMPOUND.toInt())) {
                result.preservedRoot = tag.copy()
                LogUtils.getLogger().error("Nexus Core data is quarantined: unsupported root format")
                return result
            }
            val identities = cores.map { (it as CompoundTag).takeIf { entry ->
                entry.hasUUID("id")
            }?.getUUID("id") }
            if (identities.filterNotNull().distinct().size != identities.count { it != null }) {
                result.preservedRoot = tag.copy()
                LogUtils.getLogger().error("Nexus Core data is quarantined: duplicate identities")
                return result
            }
            val codec = CoreRecordCodec(ItemResourceCodec(registries))
            cores.forEach { entry ->
                try {
                    require(tag.getInt("dataVersion") != 1 || (entry as CompoundTag).getInt("dataVersion") == 1)
                    val record = codec.read(entry as CompoundTag, result::changed)
                    result.records[record.id] = record
                } catch (failure: Exception) {
                    result.quarantined.add((entry as CompoundTag).copy())
                    LogUtils.getLogger().error("Nexus Core record quarantined: {}", failure.message)
                }
            }
            if (tag.getInt("dataVersion") >= 2) {
                try {
                    if (tag.getInt("dataVersion") >= 7) result.identities.read(tag.getCompound("identities"))
                    if (tag.getInt("dataVersion") >= 8) result.creatures.read(tag.getCompound("creatures"))
                    if (tag.getInt("dataVersion") >= 3) result.energy.read(tag.getCompound("energy"))
                    result.production.read(tag.getCompound("production"), ItemResourceCodec(registries), result.records.values)
                    if (tag.getInt("dataVersion") >= 6) result.wireless.read(tag.getCompound("wireless"), ItemResourceCodec(registries))
                    if (tag.getInt("dataVersion") >= 4) result.hardware.read(tag.getCompound("hardware"), ItemResourceCodec(registries))
                    result.creatures.validateOwners { result.hardware.find(it) != null }
                } catch (failure: Exception) {
                    result.records.clear()
                    result.preservedRoot = tag.copy()
                    LogUtils.getLogger().error("Nexus production data quarantined: {}", failure.message)
                }
            }
            return result
        }
    }
}
