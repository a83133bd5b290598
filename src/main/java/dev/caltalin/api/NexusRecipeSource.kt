package dev.caltalin.api

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeOffer

public fun interface NexusRecipeSource {
    public fun discover(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeOffer>

    /** Revision of the offered recipes; zero by default. */
    public val revision: Long get() = 0
}
