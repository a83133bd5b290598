/*
 * Immutable terminal listing row: a resource key and amount, with an optional flag, job id, state
 * text and completed/total counters.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

data class TerminalEntry(
    val key: ResourceKey,
    val amount: Long,
    val producible: Boolean = false,
    val job: UUID? = null,
    val state: String = "",
    val completed: Int = 0,
    val total: Int = 0
)
