/*
 * Locates each saved-data section list inside the NBT root and lets callers read, blank out or
 * swap those lists. sections() extracts the present lists, header() copies everything else with
 * each section emptied, and replace() writes a list back; sections() and replace() find containers
 * through parent().
 */
package dev.caltalin.infrastructure.persistence

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/**
 * Centralized ownership of the saved-data schema.
 */
object SnapshotLayout {
    /**
     * Each path is nested compound keys ending in a list key; its dotted join, such as
     * "energy.cores", is the section name.
     */
    private val paths: List<List<String>> =
        listOf(
            listOf("cores"),
            listOf("energy", "cores"),
            listOf("production", "hosts"),
            listOf("production", "networks"),
            listOf("hardware", "servers"),
            listOf("hardware", "drives"),
            listOf("creatures", "entries"),
        )

    fun sections(root: CompoundTag): Map<String, ListTag> =
        paths.mapNotNull { path ->
            val parent = parent(root, path) ?: return@mapNotNull null
            if (!parent.contains(path.last())) return@mapNotNull null
            val list = parent[path.last()]
            // An empty list passes whatever its element type; a non-empty list must hold
            // compounds, or the whole call throws.
            if (list !is ListTag || !(list.isEmpty() || list.elementType == Tag.TAG_COMPOUND)) {
                throw IllegalArgumentException("Invalid snapshot section ${path.joinToString(".")}")
            }
            path.joinToString(".") to list
        }.toMap()

    fun header(root: CompoundTag): CompoundTag = copyHeader(root, emptyList())

    fun replace(root: CompoundTag, section: String, entries: ListTag) {
        val path = paths.single { it.joinToString(".") == section }
        // single throws on an unknown section name, and requireNotNull throws if a container is
        // absent; containers are never created.
        requireNotNull(parent(root, path)).put(path.last(), entries)
    }

    // Copies everything except the section lists themselves, which become empty lists;
    // compounds leading to a section are copied recursively.
    private fun copyHeader(root: CompoundTag, prefix: List<String>): CompoundTag {
        val copied = CompoundTag()
        root.allKeys.forEach { key ->
            val path = prefix + key
            val value = requireNotNull(root[key])
            val tag =
                when {
                    path in paths -> ListTag()
                    // Example: key "energy" gives path [energy], a prefix of [energy, cores], so
                    // it is recursed into and its "cores" list is emptied.
                    value is CompoundTag && paths.any { it.take(path.size) == path } ->
                        copyHeader(value, path)
                    else -> value.copy()
                }
            copied.put(key, tag)
        }
        return copied
    }

    private fun parent(root: CompoundTag, path: List<String>): CompoundTag? {
        var current = root
        path.dropLast(1).forEach { key ->
            if (!current.contains(key)) return null
            // A missing container returns null so sections() skips it, but a non-compound value
            // under that key throws.
            if (!current.contains(key, Tag.TAG_COMPOUND.toInt())) {
                throw IllegalArgumentException("Invalid snapshot container")
            }
            current = current.getCompound(key)
        }
        return current
    }
}
