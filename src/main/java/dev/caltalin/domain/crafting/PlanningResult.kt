/*
 * A planning outcome: either a plan, possibly flagged as optimization-limited, or a rejection with
 * its problem.
 */
package dev.caltalin.domain.crafting

public sealed interface PlanningResult {
    public data class Planned(
        public val plan: CraftPlan,
        public val optimizationLimited: Boolean = false,
    ) : PlanningResult

    public data class Rejected(public val problem: PlanningProblem) : PlanningResult
}
