/*
 * Caches each record's encoded tag by id, reusing it while the same record object, ledger revision
 * and owner still match, and evicts least recently used entries to stay within maximumBytes.
 */
package dev.caltalin.infrastructure.persistence

import net.minecraft.nbt.CompoundTag
import java.util.LinkedHashMap
import java.util.UUID

internal class CoreSnapshotCache(private val maximumBytes: Long = 64L * 1024 * 1024) {
    private data class Entry(
        val record: CoreRecord,
        val revision: Long,
        val owner: CoreLocation?,
        val tag: CompoundTag,
        val bytes: Long,
    )

    // Access order: iteration starts at the least recently used entry.
    private val entries = LinkedHashMap<UUID, Entry>(16, 0.75F, true)
    private var bytes: Long = 0L

    init {
        require(maximumBytes >= 0L)
    }

    fun snapshot(record: CoreRecord, codec: CoreRecordCodec): CompoundTag {
        val previous = entries[record.id]
        // Records are compared by identity, so an equal but distinct object is encoded again.
        if (
            previous != null &&
            previous.record === record &&
            previous.revision == record.ledger.revision &&
            previous.owner == record.owner
        ) return previous.tag
        // The stale entry leaves first so its bytes don't count during eviction.
        if (previous != null) {
            entries.remove(record.id)
            bytes -= previous.bytes
        }

        val tag = codec.write(record)
        val size = tag.sizeInBytes().toLong()
        // A tag larger than the whole budget is returned uncached, and no entries are evicted.
        if (size in 0L..maximumBytes) {
            val iterator = entries.entries.iterator()
            // Budget 100, held 80, size 30: evicts oldest entries until at most 70 remain held.
            while (bytes > maximumBytes - size && iterator.hasNext()) {
                bytes -= iterator.next().value.bytes
                iterator.remove()
            }
            entries[record.id] = Entry(record, record.ledger.revision, record.owner, tag, size)
            bytes += size
        }
        return tag
    }
}
