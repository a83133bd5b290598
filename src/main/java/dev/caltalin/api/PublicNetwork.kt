/*
 * Immutable snapshot of a network's online status, machine count, and stored energy alongside
 * capacity.
 */
package dev.caltalin.api

import java.util.UUID

data class PublicNetwork(
    val id: UUID,
    val online: Boolean,
    val machineCount: Int,
    val energyStored: Long,
    val energyCapacity: Long,
)
