/*
 * Tests ProductionPlanner on small RecipeCatalogs. plan() takes from stock first and returns a
 * CraftPlan. Its reservations are the stock it uses, and its steps list each recipe with an
 * operation count and the indices of the steps it depends on. optimize() chooses among alternative
 * recipes by ProductionStrategy and by optional parallel lanes per capability. Failures come back
 * as PlanningResult.Rejected carrying a PlanningProblem.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.item
import dev.caltalin.recipe
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class ProductionPlannerTest {
    private val log = item("log")
    private val plank = item("plank")
    private val stick = item("stick")
    private val ore = item("ore")
    private val ingot = item("ingot")

    /**
     * Fails the test unless planning succeeded, then unwraps the plan.
     */
    private fun planned(result: PlanningResult): CraftPlan = assertIs<PlanningResult.Planned>(result).plan
    /**
     * Reduces a plan to recipe id, operation count and dependency indices, so that a whole plan
     * compares in one assertion.
     */
    private fun CraftPlan.shape() = steps.map { Triple(it.recipe.id.value, it.operations, it.dependencies) }

    @Test
    fun `plan takes stock first and crafts the rest with a nested input`() {
        // Each recipe gives its output and then its input: the sticks recipe makes 4 sticks from 2
        // planks, and the planks recipe makes 4 planks from 1 log.
        val catalog = RecipeCatalog(listOf(recipe("sticks", stick to 4, plank to 2), recipe("planks", plank to 4, log to 1)))

        val plan = planned(ProductionPlanner().plan(ResourceStack(stick, 10), mapOf(stick to 2L, plank to 1L, log to 5L), catalog))

        // 2 sticks and 1 plank from stock; 3 more planks need one log, then two stick operations.
        assertEquals(mapOf(stick to 2L, plank to 1L, log to 1L), plan.reservations)
        // The 8 missing sticks take two operations consuming 4 planks. The stick step depends on
        // step 0, so the plank step, whose 4 planks cover the 3 short, comes first.
        assertEquals(listOf(Triple("test:planks", 1L, emptySet()), Triple("test:sticks", 2L, setOf(0))), plan.shape())
    }

    @Test
    fun `optimize picks by strategy among alternative recipes`() {
        // All three recipes make one ingot; they differ in ore per ingot, ticks and priority.
        val catalog = RecipeCatalog(
            listOf(
                recipe("fast", ingot to 1, ore to 4, ticks = 1),
                recipe("slow", ingot to 1, ore to 1, ticks = 100),
                recipe("preferred", ingot to 1, ore to 2, ticks = 50, priority = 1),
            ),
        )
        val planner = ProductionPlanner()
        val request = ResourceStack(ingot, 1)
        val stock = mapOf(ore to 100L)
        fun chosen(strategy: ProductionStrategy) =
            planned(planner.optimize(request, stock, catalog, strategy)).steps.single().recipe.id.value

        // BALANCED returns the priority-1 recipe here, though that recipe is neither the fastest
        // nor the cheapest.
        assertEquals("test:preferred", chosen(ProductionStrategy.BALANCED))
        assertEquals("test:fast", chosen(ProductionStrategy.FASTEST))
        // FASTEST takes the 1-tick recipe, and RESOURCE_SAVING takes the recipe needing one ore.
        assertEquals("test:slow", chosen(ProductionStrategy.RESOURCE_SAVING))
    }

    @Test
    fun `fastest plan counts machine lanes of the capability`() {
        val catalog = RecipeCatalog(
            listOf(
                recipe("bulk", ingot to 10, ore to 10, ticks = 10, capability = "test:furnace"),
                recipe("single", ingot to 1, ore to 1, ticks = 2, capability = "test:smelter"),
            ),
        )
        // Ten ingots take one 10-tick bulk operation or ten 2-tick single operations, which the
        // given lanes on test:smelter can run side by side.
        fun fastest(lanes: Int) = planned(
            ProductionPlanner().optimize(
                ResourceStack(ingot, 10), mapOf(ore to 10L), catalog, ProductionStrategy.FASTEST,
                parallelism = mapOf(ProductionCapabilityId("test:smelter") to lanes),
            ),
        ).steps.single().recipe.id.value

        assertEquals("test:bulk", fastest(1))   // 10 ticks against 10 x 2 ticks
        assertEquals("test:single", fastest(10)) // 10 lanes finish in 2 ticks
    }

    @Test
    fun `rejected plans name their problem`() {
        val smelt = recipe("smelt", ingot to 1, ore to 1)
        val planner = ProductionPlanner()

        // 3 ingots need 3 ore with 1 in stock, so the rejection names the 2 missing.
        assertEquals(
            PlanningResult.Rejected(PlanningProblem.MissingResource(ore, 2)),
            planner.plan(ResourceStack(ingot, 3), mapOf(ore to 1L), RecipeCatalog(listOf(smelt))),
        )
        // Recipe a makes ingot from ore and b makes ore from ingot, so resolving ingot loops
        // through ore back to ingot.
        val loop = RecipeCatalog(listOf(recipe("a", ingot to 1, ore to 1), recipe("b", ore to 1, ingot to 1)))
        assertEquals(
            PlanningResult.Rejected(PlanningProblem.Cycle(listOf(ingot, ore, ingot))),
            planner.plan(ResourceStack(ingot, 1), emptyMap(), loop),
        )
        // 10 ingots need 10 operations, which exceeds maxOperations 5 although the stock would
        // suffice.
        assertEquals(
            PlanningResult.Rejected(PlanningProblem.LimitExceeded("operations")),
            ProductionPlanner(limits = PlanningLimits(maxOperations = 5))
                .plan(ResourceStack(ingot, 10), mapOf(ore to 10L), RecipeCatalog(listOf(smelt))),
        )
    }

    @Test
    fun `template resolves an ingredient option that yields the requested output`() {
        val oak = item("oak_log")
        val birch = item("birch_log")
        val oakPlank = item("oak_plank")
        val birchPlank = item("birch_plank")
        // The template accepts one oak or birch log, and its lambda computes the output from the
        // chosen input: birch planks for birch, otherwise oak planks.
        val template = ProductionRecipeTemplate(
            ProductionRecipeId("test:planks"), ProductionCapabilityId("test:craft"),
            listOf(ProductionIngredient(setOf(oak, birch), 1)), listOf(ResourceStack(oakPlank, 4)),
        ) { selected -> listOf(ResourceStack(if (selected.single() == birch) birchPlank else oakPlank, 4)) }

        // Birch is more plentiful and tried first, but yields birch planks, so oak is chosen.
        val plan = planned(ProductionPlanner().plan(ResourceStack(oakPlank, 8), mapOf(oak to 2L, birch to 9L), RecipeCatalog(listOf(template))))

        // 8 oak planks are 2 operations of 4 planks, each taking one oak log, which is exactly the
        // 2 in stock.
        assertEquals(mapOf(oak to 2L), plan.reservations)
        val step = plan.steps.single()
        assertEquals(2L, step.operations)
        assertEquals(mapOf(oak to 1L), step.recipe.inputs)
        // Ore is not among the ingredient options, so resolve returns null.
        assertNull(template.resolve(listOf(ore)))
    }
}
