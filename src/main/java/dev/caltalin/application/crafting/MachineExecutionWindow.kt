/*
 * Keeps per-owner slot assignments plus a shared used set, so an owner sees slots others hold or
 * anyone used.
 */
package dev.caltalin.application.crafting

import java.util.UUID

/** Tracks machine execution slots assigned per owner and slots already used. */
class MachineExecutionWindow(assignments: Map<UUID, Set<Pair<UUID, Int>>>) {
    private val assignments = assignments.toMutableMap()
    private val used = mutableSetOf<Pair<UUID, Int>>()
    /**
     * Only the caller's own assignments are excluded; used slots count whoever used them.
     */
    fun occupied(owner: UUID): Set<Pair<UUID, Int>> =
        used + assignments.filterKeys { it != owner }.values.flatten()
    /**
     * Replaces the owner's assignment; advanced slots are never removed from used.
     */
    fun update(owner: UUID, assigned: Set<Pair<UUID, Int>>, advanced: Set<Pair<UUID, Int>>) {
        assignments[owner] = assigned
        used += advanced
    }
}
