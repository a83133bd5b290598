/*
 * Tracks stock during planning as per-key supply lists layered over a fixed initial snapshot.
 * acquire consumes supplies in order: it reserves initial stock and records producing steps as
 * dependencies. produce appends a step's outputs and records the step. copy gives an independent
 * state whose supply lists are shared but only ever replaced.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact

internal class PlanningInventory private constructor(
    private val initial: Map<ResourceKey, Long>,
    private val changes: MutableMap<ResourceKey, List<PlannedSupply>>,
    val reservations: MutableMap<ResourceKey, Long>,
    val steps: MutableList<ProductionStep>,
) {
    constructor(initial: Map<ResourceKey, Long>) : this(initial.toMap(), mutableMapOf(), mutableMapOf(), mutableListOf()) {
        require(this.initial.values.all { it > 0 })
    }

    /**
     * Once a key has an entry in changes, that entry replaces the initial amount entirely.
     */
    private fun supplies(key: ResourceKey): List<PlannedSupply> = changes[key]
        ?: initial[key]?.let { listOf(PlannedSupply(it, null)) }
        ?: emptyList()

    fun available(key: ResourceKey): Long = changes[key]?.fold(0L) { total, supply ->
        Math.addExact(total, supply.amount)
    } ?: initial.getOrDefault(key, 0L)

    fun copy(): PlanningInventory = PlanningInventory(initial, changes.toMutableMap(), reservations.toMutableMap(), steps.toMutableList())

    fun acquire(key: ResourceKey, amount: Long): AcquiredSupply {
        require(amount > 0)
        var remaining = amount
        val dependencies = linkedSetOf<Int>()
        val retained = supplies(key).mapNotNull { supply ->
            val used = minOf(remaining, supply.amount)
            // Stock without a producer is reserved; produced stock records its producing step as a dependency.
            if (used > 0) supply.producer?.let(dependencies::add) ?: run { reservations.addExact(key, used) }
            remaining -= used
            val leftover = supply.amount - used
            // For example, with supplies of 3 and 5 and a request for 4, the first supply is
            // dropped, the second keeps 1, and remaining ends at 0.
            if (leftover > 0) supply.copy(amount = leftover) else null
        }
        changes[key] = retained
        // A nonzero remaining is the shortfall that the caller must still cover.
        return AcquiredSupply(remaining, dependencies)
    }

    fun produce(step: ProductionStep) {
        step.recipe.outputs.forEach { (key, amount) ->
            val produced = Math.multiplyExact(amount, step.operations)
            changes[key] = supplies(key) + PlannedSupply(produced, step.id)
        }
        steps += step
    }
}
