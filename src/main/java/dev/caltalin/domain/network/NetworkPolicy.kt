/*
 * Holds an immutable access policy in which the owner has every permission and each member's role
 * grants a fixed subset. member and transfer act only for the owner, and only when the caller
 * passes the current revision. On success they return a new policy with the revision raised by
 * one; on rejection they return null.
 */
package dev.caltalin.domain.network

import java.util.Collections
import java.util.UUID

private const val MAX_MEMBERS: Int = 256

/** Owner and member roles of a network, versioned by [revision]. */
public class NetworkPolicy(
    public val owner: UUID,
    members: Map<UUID, NetworkRole> = emptyMap(),
    public val revision: Long = 0,
) {
    /**
     * The map is copied before wrapping, so later changes to the caller's map cannot reach this
     * policy.
     */
    public val members: Map<UUID, NetworkRole> = Collections.unmodifiableMap(members.toMap())

    init {
        require(revision >= 0 && this.members.size <= MAX_MEMBERS && !this.members.containsKey(owner))
    }

    public fun permits(actor: UUID?, permission: NetworkPermission): Boolean = when (actor) {
        owner -> true
        in members -> when (members[actor]!!) {
            NetworkRole.OPERATOR -> permission != NetworkPermission.ADMINISTER
            NetworkRole.CONTRIBUTOR -> permission in setOf(NetworkPermission.READ, NetworkPermission.DEPOSIT)
            NetworkRole.OBSERVER -> permission == NetworkPermission.READ
        }
        else -> false
    }

    /** Sets or removes the role of [target] when [actor] is the owner and [expected] is the current revision; an unchanged result returns this policy. */
    public fun member(actor: UUID, target: UUID, role: NetworkRole?, expected: Long): NetworkPolicy? {
        // Because && binds tighter than ||, the size limit applies only when adding a new target,
        // so with 256 members an existing member's role can still change.
        if (actor != owner || target == owner || expected != this.revision || role != null &&
            target !in members && members.size >= MAX_MEMBERS) return null
        val updated = members.toMutableMap()
        if (role == null) updated.remove(target) else updated[target] = role
        if (updated == members) return this
        return NetworkPolicy(owner, updated, Math.incrementExact(this.revision))
    }

    public fun transfer(actor: UUID, target: UUID, expected: Long): NetworkPolicy? {
        if (actor != owner || target == owner || expected != this.revision) return null
        val updated = members.toMutableMap()
        updated.remove(target)
        updated[owner] = NetworkRole.OPERATOR
        // The former owner joins as OPERATOR, so if the target was not a member, 256 members would
        // become 257 and the transfer is refused.
        if (updated.size > MAX_MEMBERS) return null
        return NetworkPolicy(target, updated, Math.incrementExact(this.revision))
    }
}
