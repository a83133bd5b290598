/*
 * Bundles every input of a terminal listing into one value; data class equality compares all ten
 * fields, including the job list element by element.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort

import java.util.UUID

/**
 * availabilityRevision defaults to 0, so keys built without it compare equal on that field.
 */
internal data class TerminalListingKey(
    val storage: StorageAccessStamp, val productionNetwork: UUID?,
    val machineRevision: Long, val mode: TerminalMode, val filter: TerminalResourceFilter, val query: String, val sort: TerminalSort,
    val jobFilter: TerminalJobFilter, val jobs: List<TerminalEntry>,
    val availabilityRevision: Long = 0L
)
