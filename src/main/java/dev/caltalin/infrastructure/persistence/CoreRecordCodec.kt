/*
 * Converts a CoreRecord to and from one NBT compound. The ledger codec reads and writes the ledger
 * fields, and this codec adds the id and the optional owner to the same compound.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.platform.ItemResourceCodec

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag

class CoreRecordCodec(items: ItemResourceCodec) {
    private val ledgers = ResourceLedgerNbtCodec(items)

    fun read(tag: CompoundTag, changed: () -> Unit): CoreRecord {
        // A compound without an id throws. The change callback is not stored in NBT, so the caller
        // supplies it on each read.
        require(tag.hasUUID("id")) { "Missing Core identity" }
        return CoreRecord(tag.getUUID("id"), ledgers.read(tag), readLocation(tag), changed)
    }

    /**
     * The ledger codec builds the compound first, so the id and owner keys put afterwards replace
     * any keys of the same name it wrote.
     */
    fun write(record: CoreRecord): CompoundTag = ledgers.write(record.ledger).also {
        it.putUUID("id", record.id)
        writeLocation(it, record.owner)
    }

    companion object {
        fun readLocation(tag: CompoundTag): CoreLocation? {
            // No owner key means unowned (null). An owner key with the wrong type, no long
            // position or a blank dimension throws instead.
            if (!tag.contains("owner")) return null
            require(tag.contains("owner", Tag.TAG_COMPOUND.toInt()))
            val location = tag.getCompound("owner")
            require(location.contains("position", Tag.TAG_LONG.toInt()) && location.getString("dimension").isNotBlank())
            return CoreLocation(location.getString("dimension"), location.getLong("position"))
        }

        fun writeLocation(tag: CompoundTag, location: CoreLocation?) {
            // A null owner writes no key, which readLocation turns back into null.
            location?.let { owner ->
                tag.put("owner", CompoundTag().apply {
                    putString("dimension", owner.dimension)
                    putLong("position", owner.position)
                })
            }
        }
    }
}
