/*
 * Holds the capability ids that are missing and an unavailable flag.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId

data class MissingCapabilityHints(
    val capabilities: List<ProductionCapabilityId>,
    val unavailable: Boolean,
)
