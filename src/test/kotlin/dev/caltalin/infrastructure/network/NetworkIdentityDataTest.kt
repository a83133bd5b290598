/*
 * Exercises NetworkIdentityData through its public calls: registering, renaming and retiring
 * networks, adopting legacy anchors and editing policies, then checking results, the change
 * callback and a write/read round trip. Each test gets a fresh instance whose callback increments
 * changes, so a test can count how many calls reported a change. Corrupted copies of a valid
 * written tag are fed to read, and each must be refused with IllegalArgumentException.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NetworkNameResult.INVALID
import dev.caltalin.domain.network.NetworkNameResult.MISSING
import dev.caltalin.domain.network.NetworkNameResult.RENAMED
import dev.caltalin.domain.network.NetworkNameResult.TAKEN
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.domain.network.NodeId
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class NetworkIdentityDataTest {
    /**
     * Counts calls of the callback given to NetworkIdentityData; JUnit builds a new test instance
     * per test, so it starts at zero each time.
     */
    private var changes = 0
    private val data = NetworkIdentityData { changes++ }
    /**
     * Fixed UUIDs keep results stable: a and b serve as network ids, owner and guest as policy
     * members.
     */
    private val a = UUID(0, 1)
    private val b = UUID(0, 2)
    private val owner = UUID(1, 1)
    private val guest = UUID(1, 2)

    // Two networks of one creator (ordinals 1 and 2), both awaiting an owner.
    private fun twoNetworks() {
        data.register(a, NodeId("a"), "Alex")
        data.register(b, NodeId("b"), "Alex")
    }

    @Test
    fun `identities, legacy anchors, policies and pending owners survive a write and read`() {
        twoNetworks()
        data.rename(a, "Vault")
        data.retire(b, NodeId("b"))
        val anchor = UUID(0, 9)
        data.adoptLegacyAnchor(anchor, a)
        data.policies.assign(a, owner)
        val policy = data.policies[a]!!
        // member(owner, guest, OBSERVER, 0) is expected to yield a new policy here; replace swaps
        // it for the one just read, so the restored policy must grant guest READ.
        data.policies.replace(a, policy, policy.member(owner, guest, NetworkRole.OBSERVER, 0)!!)
        val tag = data.write()

        // A fresh instance with a no-op callback reads the tag; equal find results and an equal
        // second write show nothing is lost or reordered.
        val restored = NetworkIdentityData {}.apply { read(tag) }
        assertEquals(data.find(a), restored.find(a))
        assertEquals(a, restored.resolve(anchor))
        assertTrue(restored.policies[a]!!.permits(guest, NetworkPermission.READ))
        // b was retired without ever being assigned, so it must still await an owner after
        // reading.
        assertTrue(restored.policies.requiresOwner(b))
        assertEquals(tag, restored.write())
        restored.register(UUID(0, 3), NodeId("c"), "Sam")
        // The name index is rebuilt on read: a new network cannot take "vault" because a shows
        // "Vault", matched ignoring case.
        assertEquals(TAKEN, restored.rename(UUID(0, 3), "vault"))
    }

    @Test
    fun `a name shown by another active network is taken`() {
        twoNetworks()
        // For creator Alex and ordinal 1 exactly one default name is expected, the name a shows
        // before any rename.
        val defaultOfA = NetworkNames.defaultNames("Alex", 1).single()
        assertEquals(TAKEN, data.rename(b, defaultOfA.uppercase()))
        assertEquals(RENAMED, data.rename(a, "Main  Vault"))
        // " main vault " clashes with "Main  Vault", so comparison ignores case, outer spaces and
        // runs of inner spaces.
        assertEquals(TAKEN, data.rename(b, " main vault "))
        // Once a is renamed, its default name is free for b.
        assertEquals(RENAMED, data.rename(b, defaultOfA))
        data.retire(a, NodeId("a"))
        // A retired network's name no longer blocks others.
        assertEquals(RENAMED, data.rename(b, "Main Vault"))
    }

    @Test
    fun `blank, overlong or formatted names are invalid, and retired networks cannot be renamed`() {
        twoNetworks()
        // Snapshot of the counter: rejected renames must report no change.
        val before = changes
        // Only spaces, 49 characters (over the limit) and a section-sign formatting code.
        listOf("   ", "x".repeat(49), "§cVault").forEach { assertEquals(INVALID, data.rename(a, it)) }
        assertEquals(MISSING, data.rename(UUID(0, 7), "Vault"))
        data.retire(a, NodeId("a"))
        // A retired network answers MISSING, as an unknown one does.
        assertEquals(MISSING, data.rename(a, "Vault"))
        assertEquals(before + 1, changes) // the retirement only
    }

    @Test
    fun `unreadable saved data is rejected`() {
        twoNetworks()
        data.rename(a, "Vault")
        data.policies.assign(a, owner)
        val valid = data.write()
        // Each case is a copy of valid with one edit, so each holds a single fault.
        fun broken(edit: CompoundTag.() -> Unit) = valid.copy().apply(edit)
        // Fetches the index-th compound of a list of compounds in the tag, which the cases then
        // edit.
        fun CompoundTag.entry(list: String, index: Int) = getList(list, Tag.TAG_COMPOUND.toInt()).getCompound(index)
        // Cases: an unknown dataVersion, an identity without ordinal, a second name clashing with
        // "Vault" ignoring case, policies with no identities, an alias whose anchor is itself a
        // network id, a network both pending and owned, and a member with an unknown role.
        listOf(
            broken { putInt("dataVersion", 2) },
            broken { entry("identities", 0).remove("ordinal") },
            broken { entry("identities", 1).putString("name", "VAULT") },
            broken { remove("identities") }, // policies of unknown networks
            broken { put("aliases", ListTag().apply { add(CompoundTag().apply { putUUID("anchor", a); putUUID("identity", a) }) }) },
            broken { entry("unassigned", 0).putUUID("network", a) }, // both pending and owned
            broken { entry("policies", 0).put("members", ListTag().apply { add(CompoundTag().apply { putUUID("player", guest); putString("role", "ADMIN") }) }) },
        ).forEach { assertFailsWith<IllegalArgumentException> { NetworkIdentityData {}.read(it) } }
    }
}
