/*
 * Estimates memory for a craft plan as a 4096 base plus costs per step, per reservation, per
 * operation and per dependency.
 */
package dev.caltalin.domain.hardware

import dev.caltalin.domain.crafting.CraftPlan

internal object PlanMemory {
    fun required(plan: CraftPlan): Long {
        if (plan.steps.isEmpty()) return 0L
        // Operations are capped at 64 in total, so they add at most 8192.
        val operations = plan.steps.fold(0L) { sum, step ->
            (sum + step.operations.coerceAtMost(64L)).coerceAtMost(64L)
        }
        return 4096L +
            plan.steps.size * 512L +
            plan.reservations.size * 128L +
            operations * 128 +
            plan.steps.sumOf { it.dependencies.size.toLong() } * 32
    }
}
