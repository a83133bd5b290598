/*
 * Orders crafting plans so that the preferred one compares lower. Material use and estimated
 * duration come first, in an order set by the strategy. Energy and then a text signature break any
 * ties. BigInteger and BigDecimal keep large products from overflowing.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

public class PlanPreference(private val strategy: ProductionStrategy, private val available: Map<ResourceKey, Long>, private val parallelism: Map<ProductionCapabilityId, Int>) : Comparator<CraftPlan> {
    // Strategy decides whether duration or material cost comes first; energy and signature break ties.
    override fun compare(a: CraftPlan, b: CraftPlan): Int {
        val material = materials(a).compareTo(materials(b))
        val duration = duration(a).compareTo(duration(b))
        val priority = when (strategy) {
            // FASTEST compares duration first, and every other strategy compares material first.
            ProductionStrategy.FASTEST -> listOf(duration, material)
            else -> listOf(material, duration)
        }.firstOrNull { it != 0 } ?: 0
        // Two plans compare equal only when their signatures also match.
        return priority.takeIf { it != 0 } ?: energy(a).compareTo(energy(b)).takeIf { it != 0 }
        ?: signature(a).compareTo(signature(b))
    }
    // Sum of reserved amounts relative to what is available of each resource.
    private fun materials(plan: CraftPlan): BigDecimal = plan.reservations.entries.fold(BigDecimal.ZERO) { total, (key, quantity) ->
        val scale = (available[key] ?: 1L).coerceAtLeast(1L)
        // Reserving 30 of 120 available adds 0.25. Without stock, the divisor is 1, so the full
        // amount counts. DECIMAL128 rounds quotients that never terminate.
        total + quantity.toBigDecimal().divide(scale.toBigDecimal(), MathContext.DECIMAL128)
    }
    // Longest of the dependency critical path and the total work queued on any single capability.
    private fun duration(plan: CraftPlan): BigInteger {
        val completion = mutableMapOf<Int, BigInteger>()
        val lanes = LinkedHashMap<ProductionCapabilityId, BigInteger>()
        plan.steps.forEach { step ->
            val laneCount = parallelism.getOrDefault(step.recipe.capability, 1).coerceAtLeast(1)
            // This is ceiling division: 10 operations on 3 lanes gives 9/3+1 = 4 batches.
            val batches = (BigInteger.valueOf(step.operations) - BigInteger.ONE)
            .divide(laneCount.toBigInteger()) + BigInteger.ONE
            val span = batches * step.recipe.durationTicks.toBigInteger()
            // getValue requires every dependency to come earlier in the list, and it throws
            // otherwise.
            completion[step.id] = (step.dependencies.maxOfOrNull { completion.getValue(it) }
                ?: BigInteger.ZERO) + span
            // Spans of steps sharing a capability add up, because they queue on it.
            lanes.merge(step.recipe.capability, span, BigInteger::add)
        }
        // Two independent 50-tick steps on one capability have a path of 50 but a lane total of
        // 100, so the duration is 100.
        return maxOf(completion.values.maxOrNull() ?: BigInteger.ZERO, lanes.values.maxOrNull() ?: BigInteger.ZERO)
    }
    /**
     * Energy is the sum over steps of operations times durationTicks times energyPerTick.
     */
    private fun energy(plan: CraftPlan): BigInteger = plan.steps.fold(BigInteger.ZERO) { total, step ->
        total + BigInteger.valueOf(step.operations) * step.recipe.durationTicks.toBigInteger() * step.recipe.energyPerTick.toBigInteger()
    }
    /**
     * Signatures compare as strings, which gives a fixed order when everything else ties.
     */
    private fun signature(plan: CraftPlan) = plan.steps.joinToString("|") { "${it.recipe.id.value}:${it.operations}" }
}
