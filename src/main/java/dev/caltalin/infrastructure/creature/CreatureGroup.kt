/*
 * Holds one listed group: a representative creature, its total count and its presentation key.
 */
package dev.caltalin.infrastructure.creature

data class CreatureGroup(
    val first: StoredCreature,
    val count: Long,
    val key: String = first.group,
)
