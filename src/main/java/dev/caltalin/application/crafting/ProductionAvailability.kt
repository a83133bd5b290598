/*
 * Keeps the set of recipe outputs that the planner has shown it can make from the current
 * inventory, and refreshes it a little on each tick. A new catalog instance resets all state and
 * queues every output. An inventory change queues again only the outputs that the dependencies
 * mark as affected. Queued outputs that are reachable get probed, at most four per tick, and each
 * successful plan stores its reservations as a witness. The revision moves when the accepted set
 * changes or completeness flips, and only then is the published snapshot rebuilt.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.domain.recipe.RecipeDependencies
import dev.caltalin.domain.recipe.RecipeReachability

import java.util.Collections

/**
 * Incrementally tracks which recipe outputs can be planned from the current inventory.
 * At most four outputs are probed per tick, and each accepted output keeps the reservations of
 * its plan as a witness so that later inventory changes can be checked without replanning.
 */
public class ProductionAvailability(
    private val plan: (ResourceStack, Map<ResourceKey, Long>, RecipeCatalog) -> PlanningResult
        = ProductionPlanner()::plan,
) {
    /**
     * These three are built together from the catalog and are replaced whenever a different
     * catalog instance arrives.
     */
    private var catalog: RecipeCatalog? = null
    private var dependencies: RecipeDependencies? = null
    private var reachability: RecipeReachability? = null
    /**
     * Snapshot of the last inventory, compared with the next one to find the changed keys.
     */
    private var available = emptyMap<ResourceKey, Long>()
    private var reachable = emptySet<ResourceKey>()
    private val pending = LinkedHashSet<ResourceKey>()
    /**
     * Starting at MIN_VALUE makes the first call count as a new tick.
     */
    private var lastTick = Long.MIN_VALUE
    private var probesThisTick = 0
    /**
     * Insertion order lets eviction drop the oldest witness first; witnessSize is the sum of the
     * sizes of the stored maps.
     */
    private val witnesses = LinkedHashMap<ResourceKey, Map<ResourceKey, Long>>()
    private var witnessSize = 0

    /**
     * Total number of planner probes performed.
     */
    public var probes: Long = 0
        private set

    public fun update(tick: Long, inventory: Map<ResourceKey, Long>, recipes: RecipeCatalog): Set<ResourceKey> {
        val previous = revision
        val wasReady = complete
        // The comparison is by identity, so an equal but distinct catalog still causes a full
        // reset.
        if (catalog !== recipes) {
            catalog = recipes
            dependencies = RecipeDependencies(recipes)
            reachability = RecipeReachability(recipes)
            accepted.clear()
            witnesses.clear()
            witnessSize = 0
            available = inventory.toMap()
            // Only keys with a positive amount count as present for reachability.
            reachable = checkNotNull(reachability).candidates(inventory.filterValues { it > 0L }.keys)
            pending.clear()
            // Sorting gives a fixed probe order that does not depend on how the catalog orders its
            // outputs.
            pending.addAll(recipes.outputs().sortedWith(compareBy({ it.type.value }, { it.id }, { it.components })))
            revision++
        } else if (available != inventory) {
            // A key present in only one map counts as changed, for example 5 going to absent.
            val changed = (available.keys + inventory.keys).filterTo(mutableSetOf()) {
                available[it] != inventory[it]
            }
            // Reachability depends only on which keys are positive, so it is recomputed for 3 to 0
            // but not for 3 to 1.
            if (changed.any { (available.getOrDefault(it, 0L) > 0L) != (inventory.getOrDefault(it, 0L) > 0L) }) {
                reachable = checkNotNull(reachability).candidates(inventory.filterValues { it > 0L }.keys)
            }
            available = inventory.toMap()
            for (key in checkNotNull(dependencies).affected(changed)) {
                when {
                    key !in accepted -> pending += key
                    // The output's own stock is ignored because probes plan with that stock
                    // removed.
                    witnesses[key]?.all { (resource, requiredAmount) ->
                        resource != key && available.getOrDefault(resource, 0L) >= requiredAmount
                    } == true -> Unit
                    // Reached when there is no witness or a reservation is no longer covered, so
                    // the output loses acceptance and is planned again.
                    accepted.remove(key) -> {
                        forgetWitness(key)
                        pending += key
                        revision++
                    }
                }
            }
        }
        // Unreachable outputs leave the queue and return only when a later reset or change queues
        // them again.
        pending.retainAll(reachable)
        if (lastTick != tick) {
            lastTick = tick
            probesThisTick = 0
        }
        while (probesThisTick < 4 && pending.isNotEmpty()) {
            // Each probe asks for one unit with the output's own stock removed, so existing stock
            // cannot satisfy its own request.
            val output = pending.first().also(pending::remove)
            probesThisTick++
            probes++
            when (val result = plan(
                ResourceStack(output, 1), available - output, recipes
            )) {
                is PlanningResult.Planned -> {
                    if (accepted.add(output)) revision++
                    rememberWitness(output, result.plan.reservations)
                }
                else -> Unit
            }
        }
        val nowReady = complete
        // A queue that drains or refills also moves the revision, so callers can see the change in
        // completeness.
        if (nowReady != wasReady) {
            revision++
        }
        // Revision changes are the only changes that may alter the accepted set, so the published
        // snapshot is only rebuilt when the revision moved.
        if (revision != previous) published = Collections.unmodifiableSet(accepted.toSet())
        // The same set instance is returned for as long as the revision stays the same.
        return published
    }

    public var revision: Long = 0L
        private set
    /**
     * Also true before the first update, since nothing is queued yet.
     */
    public val complete: Boolean get() = pending.isEmpty()
    private val accepted = LinkedHashSet<ResourceKey>()
    private var published: Set<ResourceKey> = emptySet()

    public val initialized: Boolean get() = catalog != null

    private fun rememberWitness(output: ResourceKey, reservations: Map<ResourceKey, Long>) {
        forgetWitness(output)
        // A single witness above the global cap cannot be cached without violating the bound.
        // Leaving it missing merely causes future repeated verification for that output.
        if (reservations.size > MAX_WITNESS_QUANTITIES) return
        witnesses[output] = reservations
        witnessSize += reservations.size
        // For example, storing witness 8,193 evicts the oldest one; the new entry is last, so it
        // is evicted last.
        while (witnessSize > MAX_WITNESS_QUANTITIES || witnesses.size > MAX_WITNESSES) {
            witnesses.keys.first().also(::forgetWitness)
        }
    }

    private fun forgetWitness(output: ResourceKey) {
        // For an absent key this does nothing, and witnessSize stays equal to the total size of
        // the stored maps.
        witnessSize -= witnesses.remove(output)?.size ?: 0
    }

    public companion object {
        private const val MAX_WITNESSES: Int = 8_192
        private const val MAX_WITNESS_QUANTITIES: Int = 65_536
    }
}
