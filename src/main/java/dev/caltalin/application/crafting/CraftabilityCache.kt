/*
 * Caches craftable quantities and replenishment suggestions for one catalog. Each answer is stored
 * with the stock of the resources its request depends on. Both lookups first clear everything when
 * given a different catalog instance. A cached answer is reused only while that stock is
 * unchanged; otherwise a new one is computed and stored, evicting the least recently used entries.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.CraftableCalculator
import dev.caltalin.domain.crafting.CraftableQuantity
import dev.caltalin.domain.crafting.ReplenishmentSuggestion
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.domain.recipe.RecipeInputs

class CraftabilityCache(
    private val capacity: Int = 128,
    private val calculator: CraftableCalculator = CraftableCalculator(),
    private val replenishment: ReplenishmentSuggestion = ReplenishmentSuggestion(),
) {
    private var catalog: RecipeCatalog? = null

    // Access-ordered maps, so the first key is always the least recently used one.
    private val entries = LinkedHashMap<Pair<ResourceKey, Long>, CachedQuantity>(capacity, 0.75f, true)
    private val suggestions = LinkedHashMap<ResourceStack, CachedSuggestion>(capacity, 0.75f, true)

    init { require(capacity > 0) }

    fun query(
        key: ResourceKey,
        ceiling: Long,
        available: Map<ResourceKey, Long>,
        recipes: RecipeCatalog,
    ): CraftableQuantity {
        // The catalog is compared by identity, so even an equal but new catalog instance clears
        // both caches.
        if (this.catalog !== recipes) {
            entries.clear()
            suggestions.clear()
            this.catalog = recipes
        }
        val id = key to ceiling
        val previous = entries[id]
        // This is the least recently used entry for the same key under any ceiling, and it may be
        // the previous entry itself.
        val sibling = entries.entries.firstOrNull { it.key.first == key }?.value
        // Cached dependency sets are reused, so reachable runs only on a miss, and it can yield
        // null.
        val dependencies = previous?.dependencies ?: sibling?.dependencies ?: RecipeInputs.reachable(key, recipes)
        // Only stock of dependency resources is compared, so changes to unrelated stock still hit
        // the cache; without a dependency set the whole map counts.
        val inputs = dependencies?.let { deps -> available.filterKeys(deps::contains) } ?: available
        if (previous != null && previous.inputs == inputs) return previous.result
        // A result cached for the same key under another ceiling can still answer this query.
        if (sibling != null && sibling.inputs == inputs) {
            // An exact count below this ceiling is the true total. Example: a sibling capped at 64
            // found exactly 10, so a query capped at 32 gets 10.
            if (sibling.result.exact && sibling.result.guaranteed < ceiling) return sibling.result
            // Example: a sibling capped at 64 guarantees 64, so a query capped at 16 gets 16,
            // marked not exact.
            if (sibling.result.guaranteed >= ceiling) return CraftableQuantity(ceiling, exact = false)
        }
        val result = calculator.calculate(key, ceiling, inputs, recipes)
        // Without a dependency set the result is returned but never cached.
        if (dependencies != null) {
            entries[id] = CachedQuantity(dependencies, inputs.toMap(), result)
            while (entries.size > capacity) entries.remove(entries.keys.first())
        }
        return result
    }

    fun suggest(
        request: ResourceStack,
        available: Map<ResourceKey, Long>,
        recipes: RecipeCatalog,
    ): ResourceStack? {
        if (this.catalog !== recipes) {
            entries.clear()
            suggestions.clear()
            this.catalog = recipes
        }
        val previous = suggestions[request]
        // Without a dependency set there is no suggestion, and nothing is cached.
        val dependencies = previous?.dependencies ?: RecipeInputs.reachable(request.key, recipes) ?: return null
        val inputs = available.filterKeys(dependencies::contains)
        if (previous != null && previous.inputs == inputs) return previous.result
        val result = replenishment.suggest(request, inputs, recipes)
        suggestions[request] = CachedSuggestion(dependencies, inputs, result)
        while (suggestions.size > capacity) suggestions.remove(suggestions.keys.first())
        return result
    }

    private data class CachedQuantity(
        val dependencies: Set<ResourceKey>,
        val inputs: Map<ResourceKey, Long>,
        val result: CraftableQuantity,
    )

    private data class CachedSuggestion(
        val dependencies: Set<ResourceKey>,
        val inputs: Map<ResourceKey, Long>,
        val result: ResourceStack?,
    )
}
