/*
 * Ties a generator block entity to an energy record in core storage, and keeps the record's id
 * across saves. Claiming finds or creates the record and sets the unavailable flag. Each record
 * lookup checks the storage again, so a lookup gives nothing once the entity is no longer the one
 * loaded at its position. Preserved data blocks both claiming and lookups until a load accepts a
 * valid tag.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.EnergyRecord
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import java.util.UUID

/**
 * Links a solar generator to its energy record in core storage. A generator
 * without an id creates a new record when claimed; saved data in an unknown
 * format is kept unchanged and leaves the generator unavailable.
 */
class SolarEnergyReference(private val entity: SolarGeneratorBlockEntity) {
    var id: UUID? = null
        private set
    /** Unrecognised saved data, kept verbatim and written back on save. */
    private var preserved: Tag? = null
    var unavailable = false
        private set

    /**
     * Claiming an existing id works only when the stored record's capacity matches the tier
     * capacity. A mismatch, a missing record or unavailable storage leaves id as it was and marks
     * the reference unavailable.
     */
    fun claim() {
        val level = entity.level as? ServerLevel ?: return
        if (preserved != null) return
        val data = CoreStorageData.get(level.server)
        val owner = CoreLocation.at(level, entity.blockPos)
        val record = when {
            !data.available() -> null
            id == null -> data.energy.create(owner, entity.tier.capacity)
            else -> data.energy.find(id!!)?.takeIf {
                it.energy?.capacity == entity.tier.capacity
            }?.let { data.energy.claim(id!!, owner) }
        }
        unavailable = record == null
        record?.let {
            id = it.id
            /**
             * Marking the entity changed makes sure a newly created id is written by the next
             * save.
             */
            entity.setChanged()
        }
    }

    fun record(): EnergyRecord? {
        val level = entity.level as? ServerLevel ?: return null
        // The identity check against the entity loaded at blockPos turns away removed or replaced
        // instances, so only the live entity sees its record.
        if (preserved != null || unavailable || entity.isRemoved || LoadedBlockAccess.entity(level, entity.blockPos) !== entity) return null
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return null
        return id?.let { data.energy.owned(it, CoreLocation.at(level, entity.blockPos)) }
    }

    fun release() {
        val level = entity.level as? ServerLevel ?: return
        id?.let { CoreStorageData.get(level.server).energy.release(it, CoreLocation.at(level, entity.blockPos)) }
    }

    fun save(tag: CompoundTag) {
        // Preserved data comes before the id, so data in an unknown format is written back as a
        // copy and never replaced by a new tag.
        val value = preserved?.copy() ?: id?.let {
            CompoundTag().apply {
                putInt("dataVersion", 1)
                putUUID("owner", it)
            }
        }
        if (value != null) tag.put("solarEnergy", value)
    }

    fun load(tag: CompoundTag) {
        val value = tag[("solarEnergy")] ?: return
        val typed = value as? CompoundTag
        // A tag is accepted only if it is a compound with an integer dataVersion of 1 and a UUID
        // under "owner". Any other tag, such as dataVersion 2 or a non-compound value, is
        // preserved and makes the reference unavailable.
        if (typed?.let { it.contains("dataVersion", Tag.TAG_INT.toInt()) && it.getInt("dataVersion") == 1 && it.hasUUID("owner") } == true) {
            id = typed.getUUID("owner")
            preserved = null
            unavailable = false
        } else {
            preserved = value.copy()
            unavailable = true
        }
    }
}
