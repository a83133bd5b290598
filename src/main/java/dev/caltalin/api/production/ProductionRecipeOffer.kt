package dev.caltalin.api.production

import dev.caltalin.api.resource.ResourceKey

/** A recipe offered to the planner: either fixed or option-based. */
public sealed interface ProductionRecipeOffer {
    public val id: ProductionRecipeId
    public val capability: ProductionCapabilityId
    public val outputs: Map<ResourceKey, Long>
    public val durationTicks: Int
    public val energyPerTick: Long
    public val priority: Int
    public val materialYield: ProductionYield?
}
