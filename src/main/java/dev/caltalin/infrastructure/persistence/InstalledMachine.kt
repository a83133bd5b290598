/*
 * Pairs a machine's id with its item key and compares them by value.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

data class InstalledMachine(
    val id: UUID,
    val item: ResourceKey
)
