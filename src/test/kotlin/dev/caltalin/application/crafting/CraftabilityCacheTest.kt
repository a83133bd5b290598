/*
 * Tests the craftability cache over one smelting recipe (one ore to one ingot). A wrapping planner
 * lambda counts every planning call, which shows when the cache reuses a result and when it plans
 * again.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.CraftableCalculator
import dev.caltalin.domain.crafting.CraftableQuantity
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.item
import dev.caltalin.recipe
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CraftabilityCacheTest {
    private val ore = item("ore")
    private val ingot = item("ingot")
    private val stone = item("stone")
    private val catalog = RecipeCatalog(listOf(recipe("smelt", ingot to 1, ore to 1)))

    private var plans = 0
    private val planner = ProductionPlanner()
    /**
     * Every planning call goes through counted, so plans records how often the calculator had to
     * plan.
     */
    private val counted: (ResourceStack, Map<ResourceKey, Long>, RecipeCatalog) -> PlanningResult =
        { request, available, recipes -> plans++; planner.plan(request, available, recipes) }
    private val cache = CraftabilityCache(calculator = CraftableCalculator(plan = counted))

    @Test
    fun `craftable quantity counts stock and what the recipes can add`() {
        // Capped by the ceiling: known to be at least that many.
        assertEquals(CraftableQuantity(5, exact = false), cache.query(ingot, 5, mapOf(ingot to 2L, ore to 7L), catalog))
        // 2 stocked ingots plus 7 smeltable from ore give 9, below the ceiling of 100, so the
        // answer is exact.
        assertEquals(CraftableQuantity(9, exact = true), cache.query(ingot, 100, mapOf(ingot to 2L, ore to 7L), catalog))
    }

    @Test
    fun `cached quantity is reused until a reachable input changes`() {
        cache.query(ingot, 100, mapOf(ore to 7L), catalog)
        val probes = plans

        // Stone is not reachable from the ingot recipe, so adding it must reuse the cached answer.
        assertEquals(7, cache.query(ingot, 100, mapOf(ore to 7L, stone to 64L), catalog).guaranteed)
        assertEquals(probes, plans)
        // Ore is a reachable input, so changing it replans: 3 ore give 3 ingots.
        assertEquals(3, cache.query(ingot, 100, mapOf(ore to 3L), catalog).guaranteed)
        assertTrue(plans > probes)
    }

    @Test
    fun `replenishment suggests the smallest addition of a stocked input`() {
        // 10 ingots need 10 ore; with 3 stocked the suggestion adds 7, and unrelated stone is
        // ignored.
        assertEquals(ResourceStack(ore, 7), cache.suggest(ResourceStack(ingot, 10), mapOf(ore to 3L, stone to 50L), catalog))
        // Nothing stocked that leads to the request.
        assertNull(cache.suggest(ResourceStack(ingot, 10), mapOf(stone to 50L), catalog))
    }
}
