/*
 * Bounds on planning depth, candidates, steps, operations and inputs per recipe, each of which
 * must be positive.
 */
package dev.caltalin.domain.crafting

public data class PlanningLimits(
    public val maxDepth: Int = 64,
    public val maxCandidates: Int = 4096,
    public val maxSteps: Int = 1024,
    public val maxOperations: Long = 10_000L,
    public val maxInputsPerRecipe: Int = 64,
) {
    init {
        require(maxDepth > 0 && maxCandidates > 0 && maxSteps > 0 && maxOperations > 0L && maxInputsPerRecipe > 0)
    }
}
