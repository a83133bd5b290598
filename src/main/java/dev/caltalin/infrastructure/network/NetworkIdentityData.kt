/*
 * Holds the network identity book, a map from legacy anchor ids to identities, and the network
 * policies, and calls changed after each mutation that alters them. write stores all of it in one
 * compound at dataVersion 1. read checks every entry with require and throws
 * IllegalArgumentException on malformed data. Policies are read last, with a predicate that tests
 * whether an id is in the book.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkIdentity
import dev.caltalin.domain.network.NetworkIdentityBook
import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.domain.network.NodeId
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** Saved network identities, the legacy server anchors that now belong to them, and their access policies. */
class NetworkIdentityData(private val changed: () -> Unit) {
    /**
     * Default names come from NetworkNames, so the book can refuse custom names equal to a default
     * name.
     */
    private val book = NetworkIdentityBook(NetworkNames::defaultNames)
    /**
     * Insertion order is kept, and write saves the aliases in that order.
     */
    private val aliases = linkedMapOf<UUID, UUID>()
    internal val policies = NetworkPolicies(changed)

    fun find(id: UUID): NetworkIdentity? = book.find(id)

    /** The identity a legacy server anchor was adopted into, or [id] itself. */
    fun resolve(id: UUID): UUID = aliases[id] ?: id

    fun register(id: UUID, location: NodeId, creator: String): NetworkIdentity {
        val previous = book.find(id)
        val identity = book.register(id, location, creator)
        // changed fires only when the registered identity differs from the one found before, so
        // registering the same identity again does nothing.
        if (identity != previous) changed()
        // A new network has no owner until its placer is assigned.
        if (previous == null) policies.requireOwner(id)
        return identity
    }

    fun retire(id: UUID, location: NodeId) {
        val previous = book.find(id)
        book.retire(id, location)
        // As in register, changed fires only when the stored identity actually changes.
        if (book.find(id) != previous) changed()
    }

    fun rename(id: UUID, name: String): NetworkNameResult =
        book.rename(id, name).also { if (it == NetworkNameResult.RENAMED) changed() }

    fun adoptLegacyAnchor(anchor: UUID, identity: UUID) {
        // A self-alias or an unchanged alias is ignored; pointing an anchor at a different
        // identity overwrites the old alias.
        if (anchor == identity || aliases[anchor] == identity) return
        aliases[anchor] = identity
        changed()
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putInt("dataVersion", 1)
        put("identities", ListTag().apply {
            book.snapshot().forEach { identity ->
                add(CompoundTag().apply {
                    putUUID("id", identity.id)
                    putString("location", identity.location.value)
                    putString("creator", identity.creator)
                    putInt("ordinal", identity.ordinal)
                    identity.customName?.let { putString("name", it) }
                    putBoolean("active", identity.active)
                })
            }
        })
        put("aliases", ListTag().apply {
            aliases.forEach { (anchor, identity) -> add(CompoundTag().apply { putUUID("anchor", anchor); putUUID("identity", identity) }) }
        })
        put("policies", policies.write())
        put("unassigned", policies.writeUnassigned())
    }

    fun read(tag: CompoundTag) {
        // Any other version, including a missing field read as 0, is rejected.
        require(tag.getInt("dataVersion") == 1) { "Unsupported network identity format" }
        book.restore(ResourceNbtCodec.compoundList(tag, "identities").map { raw ->
            val entry = raw as CompoundTag
            // Every required field must be present with the tag type that write uses.
            require(entry.hasUUID("id") && entry.contains("location", Tag.TAG_STRING.toInt()) &&
                entry.contains("creator", Tag.TAG_STRING.toInt()) && entry.contains("ordinal", Tag.TAG_INT.toInt()) &&
                entry.contains("active", Tag.TAG_BYTE.toInt()))
            // The name is optional, but if present it must be a string.
            require(!entry.contains("name") || entry.contains("name", Tag.TAG_STRING.toInt()))
            NetworkIdentity(
                entry.getUUID("id"),
                NodeId(entry.getString("location")),
                entry.getString("creator"),
                entry.getInt("ordinal"),
                entry.takeIf { it.contains("name") }?.getString("name"),
                entry.getBoolean("active"),
            )
        })
        ResourceNbtCodec.compoundList(tag, "aliases").forEach { raw ->
            val entry = raw as CompoundTag
            require(entry.hasUUID("anchor") && entry.hasUUID("identity"))
            val anchor = entry.getUUID("anchor")
            // Duplicate anchors and self-aliases are rejected, matching what adoptLegacyAnchor
            // would never store.
            require(anchor !in aliases && anchor != entry.getUUID("identity"))
            aliases[anchor] = entry.getUUID("identity")
        }
        policies.read(tag) { find(it) != null }
    }
}
