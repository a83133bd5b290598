/*
 * Reads the compressed transfer journal and reports whether it is marked pending. A missing file
 * counts as not pending, but a file with an unrecognised shape throws instead of returning null.
 */
package dev.caltalin.infrastructure.persistence

import java.nio.file.Files
import java.nio.file.Path

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag

object BoundaryJournalFile {
    fun read(path: Path): CompoundTag? {
        if (!Files.exists(path)) return null
        val journal = NbtIo.readCompressed(path, NbtAccounter.create(1L shl 28))
        // Only dataVersion 1, 2 or 3 passes, because `1 until 4` excludes 4, and the pending flag
        // must be stored as a byte tag. The read quota is 1 shl 28 = 268,435,456 bytes.
        require(
            journal.contains("dataVersion", Tag.TAG_INT.toInt())
                && journal.getInt("dataVersion") in 1 until 4
                && journal.contains("pending", Tag.TAG_BYTE.toInt()),
        ) { "Unknown transfer journal format" }
        return journal
    }

    fun pending(path: Path): Boolean = read(path)?.getBoolean("pending") ?: false
}
