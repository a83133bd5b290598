/*
 * Holds a requested stack with its production steps and reserved quantities as read-only copies.
 * Construction fails unless step ids run 0, 1, 2 and so on in list order.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.immutableQuantities
import java.util.Collections

public class CraftPlan(public val request: ResourceStack, steps: List<ProductionStep>, reservations: Map<ResourceKey, Long>) {
    /**
     * The steps are copied with toList before wrapping, so later changes to the caller's list do
     * not reach the plan.
     */
    public val steps: List<ProductionStep> = Collections.unmodifiableList(steps.toList()); public val reservations: Map<ResourceKey, Long> = reservations.immutableQuantities()
    // Step ids must match their positions in the list.
    init { require(this.steps.map { it.id } == this.steps.indices.toList()) }
}
