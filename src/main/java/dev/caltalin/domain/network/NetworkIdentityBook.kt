/*
 * Tracks network identities plus an index from normalized names to their holder, so no two active
 * identities share a name. register assigns the first free ordinal or revives a retired record,
 * rename sets a custom name, and retire frees names but keeps the record. put and replace keep the
 * index matched to the records.
 */
package dev.caltalin.domain.network

import java.text.Normalizer
import java.util.Locale
import java.util.UUID

class NetworkIdentityBook(
    private val defaultNames: (creator: String, ordinal: Int) -> Set<String>,
) {
    private val records = linkedMapOf<UUID, NetworkIdentity>()
    /**
     * Maps each normalized name to its owning id; only active identities have keys here.
     */
    private val names = mutableMapOf<String, UUID>()

    fun find(id: UUID): NetworkIdentity? = records[id]

    fun snapshot(): List<NetworkIdentity> = records.values.toList()

    fun register(id: UUID, location: NodeId, creator: String): NetworkIdentity {
        records[id]?.let { record ->
            require(record.location == location) { "Duplicate network identity" }
            if (record.active) return record
            val restored = record.copy(active = true)
            // Reviving re-claims the record's names, so it fails if another identity took one
            // while this one was retired.
            require(restored.keys().none(names::containsKey)) { "Recovered network name is already occupied" }
            put(restored)
            return restored
        }
        require(creator.isNotBlank() && creator.length <= 48)
        var ordinal = 1
        // Picks the first ordinal from 1 whose default names are all unclaimed; if ordinal 1's
        // names are taken but 2's are free, the new identity gets 2. incrementExact throws rather
        // than wrapping past Int.MAX_VALUE.
        while (defaultNames(creator, ordinal).any { names.containsKey(normalize(it)) }) ordinal = Math.incrementExact(ordinal)
        return NetworkIdentity(id, location, creator, ordinal).also(::put)
    }

    fun rename(id: UUID, value: String): NetworkNameResult {
        val record = records[id] ?: return NetworkNameResult.MISSING
        if (!record.active) return NetworkNameResult.MISSING
        // The stored name keeps its case and only the lookup key is lower-cased, so renaming to a
        // case variant of one's own name succeeds.
        val name = Normalizer.normalize(value, Normalizer.Form.NFKC).trim().replace("\\s+".toRegex(), " ")
        if (name.isBlank() || name.length > 48 || invalidCharacters(value)) return NetworkNameResult.INVALID
        val owner = names[normalize(name)]
        if (owner != null && owner != id) return NetworkNameResult.TAKEN
        replace(record.copy(customName = name))
        return NetworkNameResult.RENAMED
    }

    fun retire(id: UUID, location: NodeId) {
        // Does nothing for an unknown, already retired or differently located id.
        records[id]?.takeIf { it.location == location && it.active }?.let { replace(it.copy(active = false)) }
    }

    fun restore(entries: List<NetworkIdentity>) {
        require(records.isEmpty() && entries.map(NetworkIdentity::id).distinct().size == entries.size)
        entries.forEach { entry ->
            require(entry.creator.isNotBlank() && entry.creator.length <= 48 && entry.ordinal > 0)
            entry.customName?.let { require(it.isNotBlank() && it.length <= 48 && !invalidCharacters(it)) }
            require(entry.keys().none(names::containsKey)) { "Duplicate network name" }
            put(entry)
        }
    }

    private fun replace(entry: NetworkIdentity) {
        // Old keys go first, so a renamed or retired identity releases the names it held.
        records[entry.id]?.keys()?.forEach(names::remove)
        put(entry)
    }

    private fun put(entry: NetworkIdentity) {
        records[entry.id] = entry
        entry.keys().forEach { names[it] = entry.id }
    }

    private fun NetworkIdentity.keys(): Set<String> {
        if (!active) return emptySet()
        return (customName?.let { setOf(it) } ?: defaultNames(creator, ordinal)).mapTo(mutableSetOf()) { normalize(it) }
    }

    private fun invalidCharacters(value: String): Boolean =
        value.any { character ->
            character.isISOControl() || character.category == CharCategory.FORMAT || character == '§'
        }

    // Lookup key form: NFKC, trimmed, single-spaced and lower-cased.
    private fun normalize(value: String): String =
        Normalizer.normalize(value, Normalizer.Form.NFKC).trim().replace("\\s+".toRegex(), " ").lowercase(Locale.ROOT)
}
