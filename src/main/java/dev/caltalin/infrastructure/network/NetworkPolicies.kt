/*
 * Keeps two sets of network ids: those still waiting for an owner and those with an assigned
 * policy, held in insertion order. It calls the changed callback after every mutation that takes
 * effect, but never while loading saved data. writeUnassigned and write turn the two sets into NBT
 * lists, and read rebuilds both sets from those lists. Reading rejects malformed or conflicting
 * entries by throwing.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkPolicy
import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag

/**
 * changed is only called when a call really alters state, so callers can use it to mark saved data
 * dirty.
 */
internal class NetworkPolicies(private val changed: () -> Unit) {
    private val unassigned = linkedSetOf<UUID>()
    private val entries = linkedMapOf<UUID, NetworkPolicy>()

    fun requiresOwner(id: UUID): Boolean = id in unassigned
    fun requireOwner(id: UUID) {
        // Does nothing if the id already has a policy or is already pending, so repeated calls
        // notify once.
        if (id !in entries && unassigned.add(id)) changed()
    }

    fun writeUnassigned() = ListTag().apply {
        unassigned.forEach { add(CompoundTag().apply { putUUID("network", it) }) }
    }

    operator fun get(id: UUID): NetworkPolicy? = entries[id]

    /**
     * Works whether or not the id was pending, and returns false without notifying when a policy
     * already exists.
     */
    fun assign(id: UUID, owner: UUID): Boolean {
        if (id in entries) return false
        unassigned -= id
        entries[id] = NetworkPolicy(owner)
        changed()
        return true
    }

    fun replace(id: UUID, expected: NetworkPolicy, updated: NetworkPolicy): Boolean {
        // Uses an identity check, so this acts as compare-and-set: if another update stored a new
        // policy object since expected was read, this fails even when the two are equal by value.
        if (entries[id] !== expected) return false
        entries[id] = updated
        changed()
        return true
    }

    fun write(): ListTag = ListTag().apply {
        entries.forEach { (network, policy) -> add(CompoundTag().apply {
            putUUID("network", network); putUUID("owner", policy.owner); putLong("revision", policy.revision)
            // Roles are saved by enum name, which read turns back with valueOf.
            put("members", ListTag().apply { policy.members.forEach { (player, role) -> add(CompoundTag().apply { putUUID("player", player); putString("role", role.name) }) } })
        }) }
    }

    /**
     * Adds to whatever is already held and does not clear it first, so it expects empty sets.
     */
    fun read(tag: CompoundTag, exists: (UUID) -> Boolean) {
        ResourceNbtCodec.compoundList(tag, "unassigned").forEach { val entry = it as CompoundTag
            // add returns false for a repeated id, so a duplicate pending entry fails the require.
            require(entry.hasUUID("network") && exists(entry.getUUID("network")) && unassigned.add(entry.getUUID("network")))
        }
        ResourceNbtCodec.compoundList(tag, "policies").forEach {
            val entry = it as CompoundTag
            require(entry.hasUUID("network") && entry.hasUUID("owner") && entry.contains("revision", CompoundTag.TAG_LONG.toInt()))
            val id = entry.getUUID("network")
            // Pending ids are loaded first, so this catches an id saved in both lists.
            require(id !in entries && id !in unassigned && exists(id))
            val members = linkedMapOf<UUID, NetworkRole>()
            val values = ResourceNbtCodec.compoundList(entry, "members")
            // Caps the member list accepted from saved data.
            require(values.size <= 256)
            values.forEach { value ->
                val row = value as CompoundTag
                // A player listed twice is rejected, and an unknown role name makes valueOf throw.
                require(row.hasUUID("player") && row.getUUID("player") !in members)
                members[row.getUUID("player")] = NetworkRole.valueOf(row.getString("role"))
            }
            entries[id] = NetworkPolicy(entry.getUUID("owner"), members, entry.getLong("revision"))
        }
    }
}
