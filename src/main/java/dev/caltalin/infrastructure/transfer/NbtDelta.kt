/*
 * Computes and replays a structural diff between two NBT compounds. between walks both trees and
 * emits one change per differing leaf or replaced subtree. Each change is a compound with a path
 * list of {key: string or int} segments, a remove flag and, for puts, the new value. apply copies
 * the before tag and replays the changes in their emitted order, navigating each path through
 * compound keys and list indices. Order matters for lists: removals are emitted from the highest
 * index down and appends in ascending order, so each index is valid against the list as already
 * patched.
 */
package dev.caltalin.infrastructure.transfer

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag

object NbtDelta {
    /**
     * These limits guard both directions: paths deeper than 64 segments and change lists longer
     * than 65,536 entries are rejected.
     */
    private const val MAX_PATH_WIDTH = 64
    private const val MAX_CHANGES = 65_536

    fun between(before: CompoundTag, after: CompoundTag): ListTag =
        ListTag().also { compare(before, after, emptyList(), it) }

    fun apply(before: CompoundTag, changes: ListTag): CompoundTag {
        require(changes.size <= MAX_CHANGES && (changes.isEmpty() || changes.elementType == Tag.TAG_COMPOUND))
        // Works on a copy, so the caller's before tag is left unchanged and a patch value is
        // copied in again on each replay.
        val result = before.copy()
        for (raw in changes) {
            val change = raw as CompoundTag
            require(change.contains("path", Tag.TAG_LIST.toInt()) && change.contains("remove", Tag.TAG_BYTE.toInt()))
            val path = change.getList("path", Tag.TAG_COMPOUND.toInt())
            require(path.size in 1..MAX_PATH_WIDTH)
            // Every segment but the last selects the parent. The last names the slot to remove or
            // set.
            var parent: Tag = result
            for (index in 0 until path.size - 1) parent = child(parent, segment(path.getCompound(index)))
            val key = segment(path.getCompound(path.size - 1))
            if (change.getBoolean("remove")) remove(parent, key) else put(parent, key, requireNotNull(change.get("value")).copy())
        }
        return result
    }

    private fun compare(before: Tag?, after: Tag?, path: List<Tag>, output: ListTag) {
        // Equal subtrees produce no changes, which prunes the walk.
        if (before == after) return
        when {
            before is CompoundTag && after is CompoundTag -> {
                // The key union covers added and removed keys. Sorting gives a deterministic
                // change order.
                val keys = before.allKeys + after.allKeys
                for (key in keys.sorted()) compare(before.get(key), after.get(key), path + StringTag.valueOf(key), output)
            }
            // Lists are diffed per index only when their element types agree or one side is empty.
            // Otherwise the whole list is replaced by one change.
            before is ListTag && after is ListTag && (before.elementType == after.elementType || before.isEmpty() || after.isEmpty()) -> {
                val common = minOf(before.size, after.size)
                for (index in 0 until common) compare(before[index], after[index], path + IntTag.valueOf(index), output)
                for (index in common until after.size) compare(null, after[index], path + IntTag.valueOf(index), output)
                // Example: [a, b, c] to [a] emits remove 2, then remove 1. Removing index 1 first
                // would shift c to index 1 and break the second path.
                for (index in before.size - 1 downTo common) compare(before[index], null, path + IntTag.valueOf(index), output)
            }
            else -> {
                // A subtree replacement is a single bounded patch.
                require(path.size in 1..MAX_PATH_WIDTH && output.size < MAX_CHANGES)
                // Removals carry no value. apply requires a value only when remove is false.
                output.add(
                    CompoundTag().apply {
                        put("path", ListTag().also { list -> path.forEach { list.add(CompoundTag().apply { put("key", it) }) } })
                        putBoolean("remove", after == null)
                        after?.let { put("value", it) }
                    },
                )
            }
        }
    }

    /**
     * Each path segment must hold a string key for a compound or an int index for a list.
     */
    private fun segment(tag: CompoundTag): Tag = requireNotNull(tag.get("key")).also {
        require(it is StringTag || it is IntTag)
    }

    private fun child(parent: Tag, key: Tag): Tag = when {
        // A missing compound key or an out-of-range list index on the way down throws instead of
        // creating structure.
        parent is CompoundTag && key is StringTag -> requireNotNull(parent.get(key.asString))
        parent is ListTag && key is IntTag -> key.asInt.also { require(it in 0 until parent.size) }.let(parent::get)
        else -> throw IllegalArgumentException("Invalid NBT delta path")
    }

    private fun remove(parent: Tag, key: Tag) {
        // Looking the child up first makes removing an absent key or index throw.
        child(parent, key)
        when (parent) {
            is CompoundTag -> parent.remove(key.asString)
            is ListTag -> parent.removeAt((key as IntTag).asInt)
            else -> throw IllegalArgumentException("Invalid NBT delta parent")
        }
    }

    private fun put(parent: Tag, key: Tag, value: Tag) {
        when {
            parent is CompoundTag && key is StringTag -> parent.put(key.asString, value)
            parent is ListTag && key is IntTag -> {
                val index = key.asInt
                // An index equal to the size appends, which is how between encodes list growth.
                // Anything further out throws.
                require(index in 0..parent.size)
                // NBT lists hold one element type, so a value of another type is refused here
                // rather than stored.
                require(parent.isEmpty() || parent.elementType == value.id) { "NBT delta changes a list element type" }
                if (index == parent.size) parent.add(value) else parent[index] = value
            }
            else -> throw IllegalArgumentException("Invalid NBT delta parent")
        }
    }
}
