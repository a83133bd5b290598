/*
 * Builds and updates resource-to-amount maps with overflow-checked addition, keeping only positive
 * amounts and returning unmodifiable copies.
 */
@file:JvmName("ResourceQuantitiesKt")

package dev.caltalin.api.resource

import java.util.Collections

/**
 * Duplicate keys are summed in first-seen order, e.g. stacks of 3 and 4 of one key give 7.
 */
public fun quantities(stacks: Iterable<ResourceStack>): Map<ResourceKey, Long> =
    linkedMapOf<ResourceKey, Long>()
        .also { mutable -> for (stack in stacks) mutable.addExact(stack.key, stack.amount) }
        .immutableQuantities()

public fun Map<ResourceKey, Long>.immutableQuantities(): Map<ResourceKey, Long> {
    require(values.all { it > 0L }) { "Quantities must be positive" }
    // toMap copies first, so later changes to the receiver do not show through.
    return Collections.unmodifiableMap(toMap())
}

public fun MutableMap<ResourceKey, Long>.addExact(key: ResourceKey, amount: Long) {
    // Overflow throws ArithmeticException; a negative amount subtracts, e.g. 5 plus -5 removes the
    // key.
    val updated = Math.addExact(getOrDefault(key, 0L), amount)
    require(updated >= 0L) { "Insufficient quantity for $key" }
    if (updated == 0L) remove(key) else this[key] = updated
}

@JvmName("immutableQuantitiesOf")
public fun immutableQuantities(values: Map<ResourceKey, Long>): Map<ResourceKey, Long> = values.immutableQuantities()

@JvmName("addExactTo")
public fun addExact(target: MutableMap<ResourceKey, Long>, key: ResourceKey, amount: Long): Unit = target.addExact(key, amount)
