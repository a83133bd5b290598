/*
 * Keeps energy records by id and tracks which core location owns each one. Create, claim and
 * release change ownership and call the shared dirty callback, which each record also receives.
 * Write and read convert the whole set to and from NBT under data version 1.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.domain.energy.EnergyBuffer
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag

class EnergyData(
    private val dirty: () -> Unit
) {
    /**
     * The linked map keeps creation and load order, and write saves the list in that order.
     */
    private val records: LinkedHashMap<UUID, EnergyRecord> = linkedMapOf()

    fun create(
        owner: CoreLocation,
        capacity: Long
    ): EnergyRecord {
        return EnergyRecord(
            id = UUID.randomUUID(),
            owner = owner,
            energy = EnergyBuffer(capacity),
            dirty = dirty
        ).also { created ->
            records[created.id] = created
            dirty()
        }
    }

    fun owned(
        id: UUID,
        owner: CoreLocation
    ): EnergyRecord? {
        // A record owned by another location or by none yields null, the same as an unknown id.
        return records[id]?.takeIf { it.owner == owner }
    }

    fun find(id: UUID): EnergyRecord? = records[id]

    fun owners(): List<EnergyRecord> = records.values.toList()

    fun claim(
        id: UUID,
        owner: CoreLocation
    ): EnergyRecord? {
        val record = records[id] ?: return null
        // An unowned record is taken over and marked dirty. A repeat claim by the current owner
        // succeeds without marking dirty. A record held by another location returns null.
        return when (record.owner) {
            null -> record.also {
                it.owner = owner
                dirty()
            }
            owner -> record
            else -> null
        }
    }

    fun release(
        id: UUID,
        owner: CoreLocation
    ) {
        owned(id, owner)?.also {
            it.owner = null
            dirty()
        }
    }

    fun detachedIds(): List<UUID> {
        // Sorting by UUID makes the result independent of map order.
        return records.values.filter { it.owner == null }.map { it.id }.sorted()
    }

    fun write(): CompoundTag {
        return CompoundTag().apply {
            putInt("dataVersion", 1)
            val writtenCores = ListTag()
            records.values.forEach { core ->
                val tag = CompoundTag().apply {
                    putUUID("id", core.id)
                    CoreRecordCodec.writeLocation(this, core.owner)
                    putLong("capacity", core.energy.capacity)
                    putLong("stored", core.energy.stored)
                }
                writtenCores.add(tag)
            }
            put("cores", writtenCores)
        }
    }

    fun read(tag: CompoundTag) {
        // Type ids 3 and 4 are NBT's int and long tags. A missing or different version throws
        // IllegalArgumentException.
        require(tag.contains("dataVersion", 3) && tag.getInt("dataVersion") == 1)
        for (value in ResourceNbtCodec.compoundList(tag, "cores")) {
            val entry = value as CompoundTag
            // Records are not cleared first, so this rejects any id that is missing or already
            // present, including ids loaded before this call.
            require(entry.hasUUID("id") && entry.getUUID("id") !in records)
            require(entry.contains("capacity", 4) && entry.contains("stored", 4))
            val buffer = EnergyBuffer(
                capacity = entry.getLong("capacity"),
                stored = entry.getLong("stored")
            )
            val record = EnergyRecord(
                id = entry.getUUID("id"),
                owner = CoreRecordCodec.readLocation(entry),
                energy = buffer,
                dirty = dirty
            )
            records[record.id] = record
        }
    }
}
