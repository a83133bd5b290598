/*
 * Wraps another binding comparator and breaks its ties by comparing the records' networks.
 */
package dev.caltalin.infrastructure.crafting

import kotlin.comparisons.compareValues

class ProductionBindingThenNetworkOrder(
    private val first: Comparator<WorldProductionBinding>,
) : Comparator<WorldProductionBinding> {
    /**
     * Only an exact zero from the first comparator falls through to the network tiebreak.
     */
    override fun compare(a: WorldProductionBinding, b: WorldProductionBinding): Int =
        first.compare(a, b).takeIf { it != 0 } ?: compareValues(a.record.network, b.record.network)
}
