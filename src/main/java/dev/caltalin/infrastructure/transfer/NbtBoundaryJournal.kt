/*
 * Persists at most one pending boundary transfer as a compressed NBT file and reads it back for
 * recovery. store always writes format version 3, where the before and after states are manifests
 * returned by the snapshot store. pending also decodes version 1, which holds inline compounds,
 * and version 2, which holds a compressed initial state plus an NbtDelta change list. clear
 * overwrites the file with a non-pending marker. The three cached fields let repeated store calls
 * for one record reuse the before manifest instead of storing it again.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.application.transfer.BoundaryJournal
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryRecord
import dev.caltalin.infrastructure.persistence.BoundaryJournalFile
import dev.caltalin.infrastructure.persistence.NbtSnapshotStore
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag
import net.neoforged.neoforge.common.IOUtilities
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

class NbtBoundaryJournal(
    private val path: Path,
    private val snapshots: NbtSnapshotStore = NbtSnapshotStore(path.parent.resolve("nexus_storage_snapshots")),
) : BoundaryJournal<CompoundTag> {
    /**
     * Cache key for the before manifest: the record id plus the exact before tag instance it was
     * stored from. clear() resets all three.
     */
    private var cachedId: UUID? = null
    private var cachedSnapshot: CompoundTag? = null
    private var cachedManifest: CompoundTag? = null

    override fun pending(): BoundaryRecord<CompoundTag>? {
        // A missing file means no transfer is in flight. A missing dataVersion reads as 0 and
        // falls to the else branches, which decode it the same as version 3.
        val loaded = BoundaryJournalFile.read(path) ?: return null
        val version = loaded.getInt("dataVersion")
        if (!loaded.getBoolean("pending")) return null
        // Every pending record must carry id, kind, owner and applied. Anything less throws
        // IllegalArgumentException rather than recovering half a transfer.
        require(
            loaded.hasUUID("id") &&
                loaded.contains("kind", Tag.TAG_STRING.toInt()) &&
                loaded.contains("owner", Tag.TAG_STRING.toInt()) &&
                loaded.contains("applied", Tag.TAG_BYTE.toInt()),
        ) { "Incomplete transfer intent" }
        require(!loaded.contains("previousReceipt") || loaded.hasUUID("previousReceipt"))
        val before = when (version) {
            1 -> {
                require(loaded.contains("before", Tag.TAG_COMPOUND.toInt()))
                loaded.getCompound("before")
            }
            2 -> {
                require(loaded.contains("initial", Tag.TAG_BYTE_ARRAY.toInt()))
                // The accounter caps decoded size at 256 * 1024 * 1024 = 268,435,456 bytes.
                NbtIo.readCompressed(
                    ByteArrayInputStream(loaded.getByteArray("initial")),
                    NbtAccounter.create(256 * 1024 * 1024L),
                )
            }
            else -> {
                require(loaded.contains("before", Tag.TAG_COMPOUND.toInt()))
                snapshots.read(loaded.getCompound("before"))
            }
        }
        val after = when {
            // An intent stored before the change was applied has no outcome, so recovery sees
            // after = null.
            !loaded.getBoolean("applied") -> null
            version == 1 -> {
                require(loaded.contains("after", Tag.TAG_COMPOUND.toInt())) { "Missing transfer outcome" }
                loaded.getCompound("after")
            }
            version == 2 -> {
                require(loaded.contains("changes", Tag.TAG_LIST.toInt())) { "Missing transfer outcome" }
                // Version 2 kept only the changes, so the outcome is rebuilt by replaying them
                // onto a copy of the decoded initial state.
                NbtDelta.apply(before!!, loaded.get("changes") as ListTag)
            }
            else -> {
                require(loaded.contains("after", Tag.TAG_COMPOUND.toInt())) { "Missing transfer outcome" }
                snapshots.read(loaded.getCompound("after"))
            }
        }
        return BoundaryRecord(
            id = loaded.getUUID("id"),
            owner = BoundaryOwner(loaded.getString("kind"), loaded.getString("owner")),
            previousReceipt = loaded.takeIf { it.hasUUID("previousReceipt") }?.getUUID("previousReceipt"),
            before = before!!,
            after = after,
        )
    }

    override fun store(record: BoundaryRecord<CompoundTag>) {
        val intent = CompoundTag().apply {
            putInt("dataVersion", 3)
            putBoolean("pending", true)
            putUUID("id", record.id)
            putString("kind", record.owner.kind)
            putString("owner", record.owner.identity)
            record.previousReceipt?.let { putUUID("previousReceipt", it) }
            // Identity, not equality, decides reuse. The same id with an equal but distinct before
            // tag is stored again, as is any new id.
            if (cachedId != record.id || cachedSnapshot !== record.before) {
                cachedManifest = snapshots.store(record.before)
                cachedId = record.id
                cachedSnapshot = record.before
            }
            put("before", checkNotNull(cachedManifest))
            putBoolean("applied", record.after != null)
            // The outcome manifest is not cached, so each store with an after tag stores it again.
            record.after?.let { put("after", snapshots.store(it)) }
        }
        write(intent)
    }

    /**
     * Writes a non-pending marker instead of deleting the file, and pending() returns null for it.
     * Resetting the cache makes the next store write its before snapshot afresh.
     */
    override fun clear() {
        write(
            CompoundTag().apply {
                putInt("dataVersion", 3)
                putBoolean("pending", false)
            },
        )
        cachedId = null
        cachedSnapshot = null
        cachedManifest = null
    }

    private fun write(tag: CompoundTag) {
        // Creates the journal's directory on the first write.
        Files.createDirectories(path.parent)
        IOUtilities.writeNbtCompressed(tag, path)
    }
}
