package dev.caltalin.domain.job

import dev.caltalin.api.resource.ResourceStack
import java.util.UUID

/** Nested crafting job waiting for the exact parent operation's missing inputs. */
data class SupplyDependency(
    val operation: SupplyOperation,
    val child: UUID,
    val request: ResourceStack,
    val satisfied: Boolean = false,
) {
    init { require(child != operation.parent) }
}
