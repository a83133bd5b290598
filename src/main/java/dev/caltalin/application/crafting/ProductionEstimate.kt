/*
 * Estimates the processing a job still needs, grouped by the capability that each plan step's
 * recipe requires. For each capability it sums the remaining ticks and spreads them over the
 * combined parallelism of the machines offering that capability. It returns the slowest
 * capability's ticks with the total work, or null when work remains that no machine can do;
 * overflow throws ArithmeticException.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.domain.job.JobCheckpoint

internal object ProductionEstimate {
    fun remaining(job: JobCheckpoint, machines: List<ProductionMachine>): ProcessingEstimate? {
        if (job.view.state.terminal) return ProcessingEstimate(0, 0)
        // Per capability: total remaining ticks paired with the ticks needed across its machines.
        val perCapability = job.plan.steps.groupBy { it.recipe.capability }.map { (capability, steps) ->
            val work = steps.fold(0L) { sum, step ->
                val progress = job.progress.find { it.id == step.id }
                // Ticks of operations that are already queued are subtracted from the step's
                // remaining work.
                val queued = progress?.operations.orEmpty().sumOf { it.ticks }
                Math.addExact(
                    sum,
                    Math.multiplyExact(
                        step.operations - (progress?.completed ?: 0),
                        step.recipe.durationTicks.toLong(),
                    ) - queued,
                )
            }
            val parallelism = machines
                .filter { capability in it.capabilities }
                .sumOf { it.parallelism }
            if (work > 0 && parallelism == 0) return null
            // This is ceiling division: 10 ticks over parallelism 4 gives 2 plus 1, so 3.
            work to if (parallelism == 0) 0L else work / parallelism + if (work % parallelism == 0L) 0 else 1
        }
        return ProcessingEstimate(
            perCapability.maxOfOrNull { it.second } ?: 0,
            perCapability.fold(0L) { total, entry -> Math.addExact(total, entry.first) },
        )
    }
}
