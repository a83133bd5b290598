/*
 * Why planning can be rejected: a missing resource amount, a cycle through resource keys, a named
 * exceeded limit, or a quantity overflow.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey

public sealed interface PlanningProblem {
    public data class MissingResource(
        public val key: ResourceKey,
        public val amount: Long,
    ) : PlanningProblem

    public data class Cycle(public val path: List<ResourceKey>) : PlanningProblem
    public data class LimitExceeded(public val limit: String) : PlanningProblem
    public data object QuantityOverflow : PlanningProblem
}
