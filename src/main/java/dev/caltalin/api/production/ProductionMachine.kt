/*
 * Describes one machine's identity, type, capabilities, parallelism and execution style; defaults
 * to one controlled operation.
 */
package dev.caltalin.api.production

import java.util.UUID

public data class ProductionMachine(
    val id: UUID,
    val type: String,
    val capabilities: Set<ProductionCapabilityId>,
    val parallelism: Int = 1,
    val execution: ProductionExecution = ProductionExecution.CONTROLLED,
)
