/*
 * Converts a ResourceLedger to and from an NBT compound. It reads data versions 1 to 4 but always
 * writes version 4. Reading checks each field for its version, builds a LedgerCheckpoint and hands
 * it to ResourceLedger.restore. Versions 1 and 2 hold one item capacity, version 3 adds a typed
 * capacity list, and version 4 also accepts zero amounts and an empty list. Reservations and the
 * revision appear from version 2 on.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.LedgerCheckpoint
import dev.caltalin.domain.resource.ResourceLedger
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

class ResourceLedgerNbtCodec(items: ItemResourceCodec) {
    private val resources = ResourceNbtCodec(items)

    fun read(tag: CompoundTag): ResourceLedger {
        // The version must be an int tag from 1 to 4, or reading fails with
        // IllegalArgumentException.
        require(tag.contains("dataVersion", Tag.TAG_INT.toInt()) && tag.getInt("dataVersion") in 1..4) { "Unsupported ledger format" }
        // Versions 1 and 2 store one positive long under "capacity", which becomes the item limit.
        val capacities = if (tag.getInt("dataVersion") < 3) {
            require(tag.contains("capacity", Tag.TAG_LONG.toInt()) && tag.getLong("capacity") > 0L) { "Invalid ledger capacity" }
            mapOf(ResourceTypeId.ITEM to tag.getLong("capacity"))
        } else {
            val parsed = mutableMapOf<ResourceTypeId, Long>()
            for (entry in ResourceNbtCodec.compoundList(tag, "capacities")) {
                val row = entry as CompoundTag
                val type = ResourceTypeId(row.getString("type"))
                // A capacity type listed twice fails the read.
                require(type !in parsed)
                // Version 3 needs amounts of at least 1, while version 4 allows 0. For example, an
                // amount of 0 fails at version 3 but loads at version 4.
                require(row.contains("amount", Tag.TAG_LONG.toInt()) && row.getLong("amount") >= if (tag.getInt("dataVersion") >= 4) 0L else 1L)
                parsed[type] = row.getLong("amount")
            }
            // Only version 3 insists on at least one capacity.
            require(tag.getInt("dataVersion") >= 4 || parsed.isNotEmpty())
            parsed
        }
        val stored = resources.readQuantities(tag, "resources")
        val reservations = linkedMapOf<UUID, Map<ResourceKey, Long>>()
        // Version 1 has no reservations, so the map stays empty. From version 2 each owner UUID
        // may appear only once.
        if (tag.getInt("dataVersion") >= 2) for (entry in ResourceNbtCodec.compoundList(tag, "reservations")) {
            val row = entry as CompoundTag
            require(row.hasUUID("owner"))
            val owner = row.getUUID("owner")
            require(owner !in reservations)
            reservations[owner] = resources.readQuantities(row, "resources")
        }
        // A revision long is required from version 2 on; version 1 restores with revision 0.
        require(tag.getInt("dataVersion") < 2 || tag.contains("revision", Tag.TAG_LONG.toInt()))
        return ResourceLedger.restore(LedgerCheckpoint(capacities, stored, reservations, if (tag.getInt("dataVersion") >= 2) tag.getLong("revision") else 0L))
    }

    fun write(ledger: ResourceLedger): CompoundTag {
        val tag = CompoundTag()
        val checkpoint = ledger.checkpoint()
        // Always writes the newest version, so the data is read back through the typed-capacity
        // and reservation branches.
        tag.putInt("dataVersion", 4)
        val capacities = ListTag()
        for ((type, amount) in checkpoint.capacities) {
            capacities.add(CompoundTag().apply {
                putString("type", type.value)
                putLong("amount", amount)
            })
        }
        tag.put("capacities", capacities)
        tag.put("resources", resources.writeQuantities(checkpoint.stored))
        tag.putLong("revision", checkpoint.revision)
        val reservations = ListTag()
        for ((owner, requirements) in checkpoint.reservations) {
            reservations.add(CompoundTag().apply {
                putUUID("owner", owner)
                put("resources", resources.writeQuantities(requirements))
            })
        }
        tag.put("reservations", reservations)
        return tag
    }
}
