/*
 * Ranks production bindings ascending by a pending-load score computed identically for both sides.
 */
package dev.caltalin.infrastructure.crafting

import kotlin.comparisons.compareValues

/** Orders bindings by pending job load, weighted by operation cost per unit of available compute power. */
class ProductionBindingLoadOrder : Comparator<WorldProductionBinding> {
    override fun compare(a: WorldProductionBinding, b: WorldProductionBinding): Int =
        compareValues(
            a.server
                ?.specification()
                .let {
                    // Score is non-terminal jobs times operationCost over availableComputePower
                    // (at least 1); without a server or specification both default to 1, so 4
                    // pending jobs, cost 3, power 6 score 2.0.
                    a.record.scheduler.views().count { job ->
                        !job.state.terminal
                    } * (it?.operationCost ?: 1L).toDouble() / (it?.availableComputePower ?: 1L).coerceAtLeast(1L)
                },
            b.server
                ?.specification()
                .let {
                    b.record.scheduler.views().count { job ->
                        !job.state.terminal
                    } * (it?.operationCost ?: 1L).toDouble() / (it?.availableComputePower ?: 1L).coerceAtLeast(1L)
                },
        )
}
