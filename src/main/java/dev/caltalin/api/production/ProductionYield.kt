/*
 * Pairs a group name with a non-negative rank.
 */
package dev.caltalin.api.production

public data class ProductionYield(val group: String, val rank: Long) {
    init {
        // The instance is discarded, so any exception its constructor throws rejects the group.
        ProductionRecipeId(group)
        require(rank >= 0L)
    }
}
