/*
 * Stores wireless card records by id in pairing order, plus a second map of the records that are
 * currently installed, keyed by node. pair creates records, and rebind, install and detach move
 * them. Each of these goes through changed, which bumps the shared revision and calls dirty, and
 * all but pair also bump the record's own generation. write and read convert the whole store to a
 * version-1 tag and back, and read rechecks the rules the mutators enforce.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import java.util.LinkedHashMap
import java.util.UUID

/**
 * dirty is called after every mutation so the holder can mark the data for saving; read never
 * calls it.
 */
class WirelessData(private val dirty: () -> Unit) {
    /**
     * LinkedHashMap keeps pairing order, which is the order seen by all, detached and the saved
     * cards list.
     */
    private val records = LinkedHashMap<UUID, WirelessRecord>()
    /**
     * Holds exactly the records whose node is set, so every change to node must update it as well.
     */
    private val mounted = mutableMapOf<UUID, WirelessRecord>()

    var revision: Long = 0
        private set

    fun find(id: UUID): WirelessRecord? = records[id]

    /**
     * A record mounted at node but bound to a different owner yields null.
     */
    fun installed(node: UUID, owner: CoreLocation): WirelessRecord? =
        mounted[node]?.takeIf { it.owner == owner }

    fun detached(): List<WirelessRecord> = records.values.filter { it.node == null }

    fun all(): List<WirelessRecord> = records.values.toList()

    /**
     * True when the node already carries a card or the owner already has one mounted; this mirrors
     * the two checks in install.
     */
    fun occupied(node: UUID, owner: CoreLocation): Boolean =
        node in mounted || mounted.values.any { it.owner == owner }

    private fun changed() {
        // incrementExact throws ArithmeticException rather than wrapping past Long.MAX_VALUE.
        revision = Math.incrementExact(revision)
        dirty()
    }

    fun pair(item: ResourceKey, range: WirelessRange, anchor: UUID, dimension: String): WirelessRecord {
        // For range LOCAL the item must be "nexus_storage:wireless_local" with no components;
        // anything else throws IllegalArgumentException.
        require(item.components.isEmpty() && item.id == "nexus_storage:wireless_${range.name.lowercase()}")
        // Called only to throw on a malformed dimension id; the parsed value is discarded.
        ResourceLocation.parse(dimension)
        val record = WirelessRecord(UUID.randomUUID(), item, range, anchor, dimension, 0L)
        records[record.id] = record
        changed()
        return record
    }

    fun rebind(record: WirelessRecord, anchor: UUID, dimension: String) {
        // The identity check rejects copies and records from another store, and an installed card
        // must be detached first.
        check(records[record.id] === record && record.node == null)
        record.generation = Math.incrementExact(record.generation)
        record.anchor = anchor
        record.dimension = dimension
        changed()
    }

    fun install(record: WirelessRecord, node: UUID, owner: CoreLocation) {
        check(records[record.id] === record && record.node == null && node !in mounted)
        // Together with the node check above, this keeps at most one card per node and one per
        // owner.
        check(mounted.values.none { it.owner == owner })
        record.generation = Math.incrementExact(record.generation)
        record.node = node
        record.owner = owner
        mounted[node] = record
        changed()
    }

    fun detach(record: WirelessRecord) {
        check(records[record.id] === record)
        // The generation rises even when the record was already detached.
        record.generation = Math.incrementExact(record.generation)
        record.node?.let(mounted::remove)
        record.node = null
        record.owner = null
        changed()
    }

    fun write(codec: ItemResourceCodec): CompoundTag {
        val root = CompoundTag().apply {
            putInt("dataVersion", 1)
            val resources = ResourceNbtCodec(codec)
            put("cards", ListTag().apply {
                records.values.forEach { record ->
                    add(CompoundTag().apply {
                        putUUID("id", record.id)
                        put("item", resources.writeKey(record.item))
                        putString("range", record.range.name)
                        putUUID("anchor", record.anchor)
                        putString("dimension", record.dimension)
                        putLong("generation", record.generation)
                        /**
                         * Node and owner keys are written only when set, and read relies on their
                         * presence to tell mounted cards from detached ones.
                         */
                        record.node?.let { putUUID("node", it) }
                        record.owner?.let { owner ->
                            putString("ownerDimension", owner.dimension)
                            putLong("ownerPosition", owner.position)
                        }
                    })
                }
            })
        }
        return root
    }

    /**
     * Adds the saved cards to what is already stored without clearing it. An entry that breaks a
     * rule throws IllegalArgumentException, and cards accepted before it stay in both maps.
     */
    fun read(tag: CompoundTag, codec: ItemResourceCodec) {
        require(tag.getInt("dataVersion") == 1 && tag["cards"] is ListTag)
        val list = tag.getList("cards", Tag.TAG_COMPOUND.toInt())
        // getList yields an empty list when the entries are not compounds, so the sizes must match
        require(list.size == (tag["cards"] as ListTag).size)
        val resources = ResourceNbtCodec(codec)
        list.forEach { value ->
            val item = value as CompoundTag
            require(item.hasUUID("id") && item.hasUUID("anchor"))
            require(item.contains("generation", Tag.TAG_LONG.toInt()) && item.getLong("generation") >= 0)
            // A present node key must hold a UUID; an absent one means the card is detached.
            val node = if (item.contains("node")) {
                require(item.hasUUID("node"))
                item.getUUID("node")
            } else null
            val owner = if (node != null) {
                // A mounted card needs both owner keys with a non-blank dimension, while a
                // detached card must have neither.
                require(item.contains("ownerPosition", Tag.TAG_LONG.toInt()) && !item.getString("ownerDimension").isBlank())
                CoreLocation(item.getString("ownerDimension"), item.getLong("ownerPosition"))
            } else {
                require(!item.contains("ownerPosition") && !item.contains("ownerDimension"))
                null
            }
            // WirelessRange.valueOf throws on a range name it does not know.
            val record = WirelessRecord(
                item.getUUID("id"),
                resources.readKey(item.getCompound("item")),
                WirelessRange.valueOf(item.getString("range")),
                item.getUUID("anchor"),
                item.getString("dimension"),
                item.getLong("generation"),
                node,
                owner
            )
            // Ids and nodes must be unique across both earlier entries of this tag and records
            // already held.
            require(
                record.dimension.isNotBlank() &&
                    record.id !in records &&
                    (node == null || node !in mounted)
            )
            require(record.item.components.isEmpty() && record.item.id == "nexus_storage:wireless_${record.range.name.lowercase()}")
            require(owner == null || mounted.values.none { it.owner == owner })
            ResourceLocation.parse(record.dimension)
            records[record.id] = record
            node?.let { mounted[it] = record }
        }
    }
}
