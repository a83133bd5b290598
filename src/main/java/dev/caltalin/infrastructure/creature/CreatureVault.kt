/*
 * Archives creature NBT snapshots by creature UUID, each tied to an owning server UUID, and
 * serializes them as one versioned compound. Every add or remove updates the owner sets and the
 * grouping indexes, then invalidates. Invalidating bumps the revision, drops the cached tag and
 * the first() selection cache, and calls changed. The exact index is always kept, while other
 * grouping indexes are built lazily by groups() and then maintained on each mutation. read must
 * run on an empty vault and fills it without invalidating.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureGrouping
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

/** Durable creature archive indexed by owning server. */
class CreatureVault(private val changed: () -> Unit) {
    private val entries = linkedMapOf<UUID, StoredCreature>()
    /**
     * Maps each owner server UUID to its creature ids in insertion order; emptied sets are removed
     * so hasOwner stays accurate.
     */
    private val owners = mutableMapOf<UUID, LinkedHashSet<UUID>>()
    private val exactIndex = CreatureGroupIndex(CreatureGrouping.EXACT)
    /**
     * Access-ordered, so keys.first() is the least recently used policy; at most four are kept,
     * and an evicted one is rebuilt from all entries on its next groups() call.
     */
    private val presentationIndices =
        LinkedHashMap<CreatureGrouping, CreatureGroupIndex>(4, .75f, true)
    /**
     * Access-ordered cache of first() results keyed by server set and group; it stores null for a
     * miss so absence is not rescanned, and it is emptied on every mutation.
     */
    private val selections =
        LinkedHashMap<Pair<Set<UUID>, String>, UUID?>(256, .75f, true)
    /**
     * Serialized form produced by write(), reused until the next mutation.
     */
    private var cached: CompoundTag? = null
    var revision = 0L
        private set

    fun owned(servers: Set<UUID>): List<StoredCreature> =
        servers.flatMap { owners[it].orEmpty() }.map(entries::getValue)

    fun hasOwner(id: UUID): Boolean = owners[id].isNullOrEmpty() == false

    fun find(id: UUID): StoredCreature? = entries[id]

    fun first(servers: Set<UUID>, group: String): StoredCreature? {
        // Use a built index when one exists for the policy; otherwise scan the
        // owned creatures and cache the selection.
        val policy = CreaturePresentationKey.policy(group) ?: return null
        val index = when (policy) {
            CreatureGrouping.EXACT -> exactIndex
            else -> presentationIndices[policy]
        }
        if (index != null) return index.first(servers, group)?.let { entries[it] }
        val key = servers.toSet() to group
        if (selections.containsKey(key)) return selections[key]?.let(entries::getValue)
        // Servers are scanned in sorted UUID order, so the result does not depend on the iteration
        // order of the given set.
        return servers.sorted()
            .asSequence()
            .flatMap { owners[it].orEmpty().asSequence() }
            .map(entries::getValue)
            .firstOrNull { CreaturePresentationKey.of(it, policy) == group }
            .also {
                // Keep absence and presence bounded; rare pathological
                // selections simply recompute after eviction.
                if (selections.size == 256) selections.remove(selections.keys.first())
                selections[key] = it?.id
            }
    }

    fun groups(
        servers: Set<UUID>,
        grouping: CreatureGrouping = CreatureGrouping.EXACT,
        search: String = "",
    ): List<CreatureGroup> {
        val policy = checkNotNull(CreatureGrouping.decode(grouping.code))
        val index = if (policy == CreatureGrouping.EXACT) exactIndex else {
            presentationIndices.getOrPut(policy) {
                // Evicts the least recently used index before building a new one, and building
                // walks every entry.
                if (presentationIndices.size == 4) presentationIndices.remove(presentationIndices.keys.first())
                CreatureGroupIndex(policy).also { index ->
                    entries.values.forEach(index::add)
                }
            }
        }
        return index.groups(servers, entries::getValue, search)
    }

    private fun index(creature: StoredCreature) {
        owners.getOrPut(creature.owner) { LinkedHashSet() } += creature.id
        exactIndex.add(creature)
        presentationIndices.values.forEach { it.add(creature) }
    }

    fun validateOwners(exists: (UUID) -> Boolean) {
        // Every owner recorded in the archive must still be a known server.
        require(owners.keys.all(exists)) { "Creature archive has an unknown server owner" }
    }

    fun add(owner: UUID, payload: CompoundTag): StoredCreature {
        // The payload needs a UUID under UUID and a non-blank id; a UUID already archived throws
        // instead of replacing the entry.
        require(payload.hasUUID("UUID") && payload.getString("id").isNotBlank())
        val id = payload.getUUID("UUID")
        check(id !in entries) { "Creature identity is already archived" }
        // Copying keeps later changes to the caller's tag out of the archive.
        val snapshot = payload.copy()
        val creature = StoredCreature(owner, snapshot)
        entries[id] = creature
        index(creature)
        invalidate()
        return creature
    }

    /**
     * An unknown id throws IllegalStateException through checkNotNull.
     */
    fun remove(id: UUID): StoredCreature =
        checkNotNull(entries.remove(id)).also { creature ->
            owners[creature.owner]?.run {
                remove(id)
                if (isEmpty()) owners.remove(creature.owner)
            }
            exactIndex.remove(creature)
            presentationIndices.values.forEach { it.remove(creature) }
            invalidate()
        }

    private fun invalidate() {
        // addExact throws ArithmeticException instead of wrapping past Long.MAX_VALUE.
        revision = Math.addExact(revision, 1L)
        cached = null
        selections.clear()
        changed()
    }

    fun write(): CompoundTag = cached ?: CompoundTag().also { root ->
        root.putInt("version", 1)
        root.putLong("revision", revision)
        root.put("entries", ListTag().apply { entries.values.forEach { add(it.snapshot()) } })
        cached = root
    }

    fun read(tag: CompoundTag) {
        // Tag type 9 is a list and 10 a compound; each element needs owner, id and entity, with id
        // equal to the entity's id and not seen before.
        require(tag.getInt("version") == 1 && tag.contains("entries", 9) && tag.getLong("revision") >= 0L)
        val list = tag["entries"] as ListTag
        require(list.isEmpty() || list.elementType.toInt() == 10)
        check(entries.isEmpty())
        tag.getList("entries", 10).forEach { value ->
            val item = value as CompoundTag
            require(item.hasUUID("owner"))
            val owner = item.getUUID("owner")
            val creature = StoredCreature(owner, item.getCompound("entity").copy())
            require(item.hasUUID("id") && item.getUUID("id") == creature.id && creature.id !in entries)
            entries[creature.id] = creature
            index(creature)
        }
        // The revision is restored from the tag rather than counted, and changed is not called for
        // loaded entries.
        revision = tag.getLong("revision")
    }
}
