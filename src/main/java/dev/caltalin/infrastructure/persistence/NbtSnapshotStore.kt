/*
 * Splits a snapshot compound into one compressed NBT file per section entry and writes a small
 * manifest that lists those files by name, next to the snapshot header. Each file is named by the
 * SHA-256 hex of its compressed bytes, so identical content shares one file. read rebuilds the
 * snapshot from a manifest, checking every digest and byte budget, and prune deletes part files
 * the manifest no longer names. An access-ordered cache, bounded by an estimated byte weight, maps
 * each section/key to its last stored value, reference and file stamp, so store can skip unchanged
 * entries and read can prime it.
 */
package dev.caltalin.infrastructure.persistence

import com.mojang.logging.LogUtils
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.neoforged.neoforge.common.IOUtilities
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import java.security.MessageDigest
import java.util.HexFormat

/** Stores resource sections as independently compressed content-addressed NBT parts. */
class NbtSnapshotStore(
    private val folder: Path,
    private val cacheLimit: Long = 64L * 1024 * 1024,
) {
    // Access-ordered so that the first entry is always the least recently used one.
    private val cache = LinkedHashMap<String, Entry>(16, 0.75f, true)
    /**
     * Running sum of the weight of every cached Entry; remember and prune must change it together
     * with the map or eviction goes wrong.
     */
    private var weight = 0L

    init {
        // A limit of zero is allowed and disables caching, since every entry weighs at least 256.
        require(cacheLimit >= 0)
    }

    /** Reports whether the snapshot directory holds any part files. */
    fun hasPublishedParts(): Boolean {
        // With no folder there is nothing published yet.
        if (!Files.exists(folder)) return false
        require(!Files.isSymbolicLink(folder)) { "Snapshot directory must not be a symbolic link" }
        return Files.newDirectoryStream(folder).use { files ->
            files.any { PART_NAME.matches(it.fileName.toString()) }
        }
    }

    /** Writes each materialized resource part if necessary and returns its compact manifest. */
    fun store(snapshot: CompoundTag): CompoundTag {
        // Budget checks run before any part is written, so an oversized snapshot fails without
        // leaving partial files.
        validateBudget(snapshot)
        val sections = SnapshotLayout.sections(snapshot)
        require(sections.values.sumOf { it.size.toLong() } <= MAX_PARTS)
        val manifest = CompoundTag()
        manifest.putInt("storageVersion", 1)
        manifest.put("header", SnapshotLayout.header(snapshot))
        val parts = CompoundTag()
        sections.forEach { (section, values) ->
            val references = ListTag()
            values.forEachIndexed { index, value ->
                val entry = value as CompoundTag
                // The key only addresses the cache; the file name comes from content. Entries with
                // a UUID "id" keep their key when reordered, while others use their position, so
                // the third entry becomes "index:2".
                val key = if (entry.hasUUID("id")) entry.getUUID("id").toString() else "index:$index"
                references.add(StringTag.valueOf(storePart("$section/$key", entry)))
            }
            parts.put(section, references)
        }
        manifest.put("parts", parts)
        return manifest
    }

    /** Verifies and inflates every referenced resource part into a fully reconstructed snapshot. */
    fun read(manifest: CompoundTag): CompoundTag {
        val references = references(manifest)
        val snapshot = manifest.getCompound("header").copy()
        // One accounter is shared by all parts, so the NBT read limit covers their total rather
        // than each file alone.
        val accounter = NbtAccounter.create(MAX_BYTES)
        // The header counts toward the budget, so the parts are added on top of its size.
        var cumulativeBytes = snapshot.sizeInBytes()
        references.forEach { (section, values) ->
            val parts = ListTag()
            values.forEachIndexed { index, reference ->
                val bytes = verifiedBytes(reference)
                val part = NbtIo.readCompressed(ByteArrayInputStream(bytes), accounter)
                // addExact throws on overflow instead of wrapping past the limit.
                cumulativeBytes = Math.addExact(cumulativeBytes, part.sizeInBytes())
                require(cumulativeBytes <= MAX_BYTES) { "Resource snapshot exceeds its read budget" }
                parts.add(part)
                // A copy primes the cache, so a later store of the same content hits the cache;
                // the original goes into the returned snapshot, where callers may change it.
                remember(
                    "$section/${if (part.hasUUID("id")) part.getUUID("id").toString() else "index:$index"}",
                    part.copy(),
                    reference,
                )
            }
            SnapshotLayout.replace(snapshot, section, parts)
        }
        return snapshot
    }

    /** Removes parts not referenced by the given manifest and drops their cache entries. */
    fun prune(manifest: CompoundTag) {
        // The manifest is fully validated before anything is deleted, so a malformed manifest
        // removes no files.
        val retained = references(manifest).values.flatten().toSet()
        if (!Files.exists(folder)) return
        check(!Files.isSymbolicLink(folder)) { "Snapshot directory must not be a symbolic link" }
        Files.newDirectoryStream(folder).use { children ->
            children.forEach { candidate ->
                val name = candidate.fileName.toString()
                // Only regular files with part-shaped names are deleted; links and other names are
                // left alone.
                if (PART_NAME.matches(name) && name !in retained && Files.isRegularFile(
                        candidate,
                        LinkOption.NOFOLLOW_LINKS,
                    )
                ) {
                    try {
                        Files.delete(candidate)
                    } catch (failure: IOException) {
                        LogUtils.getLogger()
                            .warn("Cannot remove obsolete Nexus snapshot part {}: {}", name, failure.message)
                    }
                }
            }
        }
        // Cache entries that point at pruned files are dropped, and their weight is subtracted in
        // the same pass.
        cache.entries.removeIf { (_, entry) ->
            (entry.reference !in retained).also { if (it) weight -= entry.weight }
        }
    }

    private fun storePart(key: String, value: CompoundTag): String {
        // A hit needs equal content and a file whose size and modified time still match. A missing
        // file gives a null stamp, which never equals a stored one, so the part is written again.
        cache[key]?.takeIf { it.snapshot == value && stamp(it.reference) == it.stamp }
            ?.let { return it.reference }
        require(value.sizeInBytes() <= MAX_BYTES)
        val bytes = ByteArrayOutputStream().use { output ->
            NbtIo.writeCompressed(value, output)
            output.toByteArray()
        }
        require(bytes.size <= MAX_BYTES)
        // Equal compressed bytes give the same name, so duplicate entries share one file.
        val reference = "${digest(bytes)}.dat"
        val path = path(reference)
        Files.createDirectories(folder)
        // An existing file is checked instead of rewritten; a corrupt one makes the store fail.
        if (Files.exists(path)) verifiedBytes(reference) else IOUtilities.atomicWrite(path) { it.write(bytes) }
        remember(key, value, reference)
        return reference
    }

    private fun remember(key: String, value: CompoundTag, reference: String) {
        cache.remove(key)?.let { weight -= it.weight }
        // Estimated weight: NBT size, plus two bytes per key character, plus 256. A 1000-byte tag
        // with a 20-character key weighs 1296.
        val retainedWeight = value.sizeInBytes() + key.length * 2L + 256
        // An entry heavier than the whole limit is not cached, and its old entry has already been
        // removed.
        if (retainedWeight > cacheLimit) return
        // Evicts least recently used entries until the new one fits; this ends because
        // retainedWeight is at most cacheLimit.
        while (weight + retainedWeight > cacheLimit) {
            val eldest = cache.entries.iterator()
            weight -= eldest.next().value.weight
            eldest.remove()
        }
        // The file was just written or verified, so its stamp is expected to exist.
        cache[key] = Entry(value, reference, retainedWeight, checkNotNull(stamp(reference)))
        weight += retainedWeight
    }

    /**
     * Returns null for a missing file and throws for anything that is not a regular file.
     */
    private fun stamp(reference: String): FileStamp? = try {
        val path = path(reference)
        val attributes = Files.readAttributes(path, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS)
        require(attributes.isRegularFile) { "Snapshot part is not a regular file: $reference" }
        FileStamp(attributes.size(), attributes.lastModifiedTime())
    } catch (e: NoSuchFileException) {
        null
    }

    private fun verifiedBytes(reference: String): ByteArray {
        val path = path(reference)
        // Size is checked before reading, so a huge file is never loaded into memory.
        require(
            Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) &&
                Files.size(path) <= MAX_BYTES,
        ) { "Missing or oversized snapshot part $reference" }
        val bytes = Files.readAllBytes(path)
        require(digest(bytes) == reference.removeSuffix(".dat")) { "Corrupt snapshot part $reference" }
        return bytes
    }

    private fun path(reference: String): Path {
        // The pattern allows no separators, so a reference can only name a file directly inside
        // folder.
        require(PART_NAME.matches(reference)) { "Invalid snapshot part reference" }
        require(!Files.isSymbolicLink(folder)) { "Snapshot directory must not be a symbolic link" }
        return folder.resolve(reference)
    }

    private data class FileStamp(val size: Long, val modified: FileTime)
    private data class Entry(
        val snapshot: CompoundTag,
        val reference: String,
        val weight: Long,
        val stamp: FileStamp,
    )

    companion object {
        internal const val DIRECTORY = "nexus_storage_snapshots"
        private const val MAX_PARTS = 65_536L
        /**
         * The same 256 MiB cap bounds the uncompressed tag, each compressed file and the total
         * read.
         */
        private const val MAX_BYTES = 256L * 1024 * 1024
        private val PART_NAME = Regex("[a-f0-9]{64}\\.dat")

        /**
         * Positive additional values reserve room; for example, additionalParts of 10 allows at
         * most 65,526 entries.
         */
        fun validateBudget(snapshot: CompoundTag, additionalBytes: Long = 0, additionalParts: Long = 0) {
            require(additionalBytes >= 0 && additionalParts >= 0)
            require(snapshot.sizeInBytes() <= MAX_BYTES - additionalBytes) {
                "Resource snapshot exceeds its write budget"
            }
            require(SnapshotLayout.sections(snapshot).values.sumOf { it.size.toLong() } <= MAX_PARTS - additionalParts) {
                "Resource snapshot exceeds its entry budget"
            }
        }

        private fun references(manifest: CompoundTag): Map<String, List<String>> {
            // A valid manifest has exactly three keys: version 1 as an int, a compound header and
            // a compound parts.
            require(
                manifest.contains("storageVersion", Tag.TAG_INT.toInt()) &&
                    manifest.getInt("storageVersion") == 1 && manifest.allKeys == setOf(
                        "storageVersion",
                        "header",
                        "parts",
                    ) &&
                    manifest.contains("header", Tag.TAG_COMPOUND.toInt()) &&
                    manifest.contains("parts", Tag.TAG_COMPOUND.toInt()),
            ) { "Invalid snapshot manifest" }
            val expected = SnapshotLayout.sections(manifest.getCompound("header"))
            val parts = manifest.getCompound("parts")
            // Section lists in the header must be empty, because their contents live in part
            // files, and parts must name exactly the same sections.
            require(expected.values.all(ListTag::isEmpty) && parts.allKeys == expected.keys) {
                "Incomplete snapshot manifest"
            }
            var total = 0L
            return expected.keys.associateWith { section ->
                val values = parts[section]
                require(
                    values is ListTag && (values.isEmpty() || values.elementType == Tag.TAG_STRING),
                ) { "Invalid snapshot part list" }
                total += values.size
                // The running total caps part references across all sections, not per section.
                require(total <= MAX_PARTS)
                values.map {
                    it.asString.also { reference ->
                        require(PART_NAME.matches(reference)) { "Invalid snapshot part reference" }
                    }
                }
            }
        }

        /**
         * Lowercase hex of a SHA-256 digest is 64 characters, matching PART_NAME.
         */
        private fun digest(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).let(HexFormat.of()::formatHex)
    }
}
