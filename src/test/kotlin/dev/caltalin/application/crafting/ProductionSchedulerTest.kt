/*
 * Tests the production scheduler over two drives, a saw for planks and a bench for sticks. A job
 * runs tick by tick to its outputs and waits when no machine has its capability. Stock reserved by
 * a submitted job blocks a second job. Cancelled jobs give back their inputs at once, or, under
 * physical execution, only after the external machine returns them.
 */
package dev.caltalin.application.crafting

import dev.caltalin.Drive
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.item
import dev.caltalin.recipe
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class ProductionSchedulerTest {
    private val log = item("log")
    private val plank = item("plank")
    private val stick = item("stick")
    /**
     * One log saws into 4 planks in 2 ticks; 2 planks craft into 4 sticks in 3 ticks on a bench.
     */
    private val catalog = RecipeCatalog(
        listOf(
            recipe("planks", plank to 4, log to 1, ticks = 2, capability = "test:saw"),
            recipe("sticks", stick to 4, plank to 2, ticks = 3),
        ),
    )
    private val saw = ProductionMachine(UUID.randomUUID(), "test:saw", setOf(ProductionCapabilityId("test:saw")))
    private val bench = ProductionMachine(UUID.randomUUID(), "test:bench", setOf(ProductionCapabilityId("test:craft")))

    // The first drive is too small for the planks, so outputs spill into the second one.
    private val drives = listOf(Drive(4).put(log, 1), Drive(64))
    private val inventory = ConnectedProductionInventory().apply { connected = drives }
    private val scheduler = ProductionScheduler(inventory)

    /**
     * Plans against what the drives hold now; the cast fails the test if planning does not
     * succeed.
     */
    private fun plan(request: ResourceStack): CraftPlan {
        val available = drives.flatMap { it.stored().entries }.associate { it.key to it.value }
        return (ProductionPlanner().plan(request, available, catalog) as PlanningResult.Planned).plan
    }
    /**
     * Sums amounts per key across both drives, so an output spread over the two drives is counted
     * as one total.
     */
    private fun stored(): Map<ResourceKey, Long> =
        drives.flatMap { it.stored().entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() }
    private fun available(key: ResourceKey) = inventory.available(key)

    @Test
    fun `submitted job runs tick by tick to its outputs and releases its reservation`() {
        // 8 sticks need 4 planks, that is one log, which the job reserves, leaving none available.
        val job = assertNotNull(scheduler.submit(plan(ResourceStack(stick, 8)))).id
        assertEquals(0, available(log))

        var ticks = 0
        // Stops after 20 advances, so a stuck job fails the assertion instead of looping; ticks
        // ends as the number of advances taken.
        while (scheduler.job(job)!!.state != JobState.COMPLETED && ticks++ < 20) scheduler.advance(true, listOf(bench, saw))

        // Planks take 2 ticks; the sticks start in that same tick and need 2 x 3 ticks on one bench lane.
        assertEquals(1 + 3 + 3, ticks)
        // Only sticks remain: the log and all 4 intermediate planks were consumed.
        assertEquals(mapOf(stick to 8L), stored())
        assertEquals(8, available(stick))
        // No drive keeps a reservation under the job's id after completion.
        drives.forEach { assertNull(it.ledger.reserved(job)) }
        assertEquals(false, scheduler.hasActiveJobs())
    }

    @Test
    fun `job waits for a machine of its capability and for missing stock`() {
        val job = assertNotNull(scheduler.submit(plan(ResourceStack(plank, 4)))).id
        // Only a bench is offered, so the saw step never starts.
        repeat(3) { scheduler.advance(true, listOf(bench)) }

        assertEquals(JobState.WAITING_MACHINE, scheduler.job(job)!!.state)
        // The log is still stored, since nothing consumed it.
        assertEquals(mapOf(log to 1L), stored())
        // The log is reserved, so a second job cannot be accepted.
        assertNull(scheduler.submit(plan(ResourceStack(plank, 4))))
    }

    @Test
    fun `cancelled job returns its inputs`() {
        val job = assertNotNull(scheduler.submit(plan(ResourceStack(plank, 4)))).id
        // One advance with the saw starts the planks step, so the cancel hits a started job.
        scheduler.advance(true, listOf(saw))

        assertEquals(JobState.CANCELLED, scheduler.cancel(job)!!.state)
        // Further advances must not restart the cancelled job; the log is back in stock and
        // unreserved.
        repeat(3) { scheduler.advance(true, listOf(saw)) }
        assertEquals(mapOf(log to 1L), stored())
        assertEquals(1, available(log))
    }

    @Test
    fun `cancelling waits until a physical machine hands the inputs back`() {
        val physical = saw.copy(execution = ProductionExecution.PHYSICAL)
        // Stub: the first call dispatches with a new ticket; a later call while cancelling returns
        // the inputs and reports QUEUED; otherwise it reports RUNNING.
        val external = object : ExternalProduction {
            override fun advance(operation: ExternalOperation): JobState {
                if (operation.ticket == null) operation.dispatched(UUID.randomUUID())
                else if (operation.cancelling) operation.returned().also { return JobState.QUEUED }
                return JobState.RUNNING
            }
        }
        val scheduler = ProductionScheduler(inventory, external = external)
        val job = assertNotNull(scheduler.submit(plan(ResourceStack(plank, 4)))).id
        scheduler.advance(true, listOf(physical))

        // Physical work is not dropped at once: the job stays CANCELLING and the log stays
        // reserved until the next advance hands it back.
        assertEquals(JobState.CANCELLING, scheduler.cancel(job)!!.state)
        assertEquals(0, available(log))
        scheduler.advance(true, listOf(physical))
        assertEquals(JobState.CANCELLED, scheduler.job(job)!!.state)
        assertEquals(1, available(log))
    }
}
