/*
 * Indexes stored creatures by owner server and presentation key so that grouped listings need not
 * rescan every creature. keys remembers each creature's key, so remove finds the right bucket
 * without recomputing it. owners nests owner, then key, then ids in insertion order, and empty
 * buckets and owners are pruned. Queries visit servers in sorted UUID order, so their results are
 * repeatable.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureGrouping
import java.util.UUID

internal class CreatureGroupIndex(private val grouping: CreatureGrouping) {
    private val keys = mutableMapOf<UUID, String>()
    private val owners = linkedMapOf<UUID, MutableMap<String, LinkedHashSet<UUID>>>()

    fun add(creature: StoredCreature) {
        val key = CreaturePresentationKey.of(creature, grouping)
        keys[creature.id] = key
        owners.getOrPut(creature.owner, ::linkedMapOf).getOrPut(key, ::linkedSetOf).add(creature.id)
    }

    fun remove(creature: StoredCreature) {
        val key = keys.remove(creature.id) ?: return
        val groups = owners[creature.owner] ?: return
        groups[key]?.let { ids ->
            if (ids.remove(creature.id) && ids.isEmpty()) groups.remove(key)
        }
        if (groups.isEmpty()) owners.remove(creature.owner)
    }

    /**
     * Returns the earliest-added id under key from the lowest-sorted server that has one.
     */
    fun first(servers: Set<UUID>, key: String): UUID? = servers.sorted().asSequence()
        .mapNotNull { owners[it]?.get(key)?.firstOrNull() }
        .firstOrNull()

    fun groups(
        servers: Set<UUID>,
        find: (UUID) -> StoredCreature,
        search: String,
    ): List<CreatureGroup> {
        val result = linkedMapOf<String, CreatureGroup>()
        val matched = linkedSetOf<String>()
        for (owner in servers.sorted()) {
            for ((key, ids) in owners[owner].orEmpty()) {
                if (ids.isEmpty()) continue
                // A key matches if any creature in it matches on any server, but the count still
                // covers all servers. For example, 2 non-matching on server A plus 3 on B, one of
                // them matching, gives count 5 with A's first creature as representative.
                if (search.isEmpty()) matched += key
                else if (key !in matched && ids.any { find(it).matches(search) }) matched += key
                val previous = result[key]
                result[key] = CreatureGroup(
                    first = previous?.first ?: find(ids.first()),
                    count = (previous?.count ?: 0L) + ids.size,
                    key = key,
                )
            }
        }
        // Groups keep the order in which their key was first seen.
        return result.filterKeys(matched::contains).values.toList()
    }
}
