/*
 * Immutable value pairing one machine operation's output key and tick counts with its job state.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.job.JobState

data class MachineOperationView(
    val output: ResourceKey,
    val ticks: Int,
    val duration: Int,
    val state: JobState,
)
