/*
 * Starts supply sub-jobs that produce inputs a running job still lacks, and keeps the existing
 * ones in step with their parents. Each advance call marks delivered supply requests satisfied,
 * then cancels and removes links whose parent job or machine operation is no longer live. It then
 * serves at most one pending request, after filtering out machines, recipes and resource keys
 * already used further up the supply chain. The tick, attempt count and catalog cache persist
 * across calls, which caps planner calls at two per game tick.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.hardware.PlanMemory
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.SupplyDependency
import dev.caltalin.domain.job.SupplyOperation
import dev.caltalin.domain.recipe.RecipeCatalog
import dev.caltalin.infrastructure.persistence.ProductionRecord

class PhysicalSupplyProduction(private val planner: ServerPlanning) {
    /**
     * Game tick that the attempts count belongs to.
     */
    private var attemptTick = Long.MIN_VALUE
    private var attempts = 0

    // Access-ordered cache of catalogs filtered to a capability set, keeping at most 16 entries.
    private val catalogs = object : LinkedHashMap<
        Pair<RecipeCatalog, Set<ProductionCapabilityId>>,
        RecipeCatalog
    >(16, 0.75f, true) {
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<
                Pair<RecipeCatalog, Set<ProductionCapabilityId>>,
                RecipeCatalog
            >?
        ): Boolean = size > 16
    }

    fun advance(binding: WorldProductionBinding) {
        val record = binding.record
        record.supplyRequests.delivered().forEach { record.supplies.satisfied(it) }
        for (link in record.supplies.entries().asReversed()) {
            val parent = record.scheduler.job(link.operation.parent)
            val stale = parent == null ||
                parent.state.terminal ||
                parent.state == JobState.CANCELLING ||
                link.satisfied ||
                !operationActive(record, link.operation)
            if (!stale) continue
            record.scheduler.job(link.child)?.takeUnless { it.state.terminal }
                ?.let { record.scheduler.cancel(it.id) }
            // A link is removed only once its child job is gone or terminal and no other link
            // hangs off that child, so nested links go before their parents; otherwise it stays
            // and is checked again on a later call.
            if (record.scheduler.job(link.child)?.state?.terminal != false &&
                record.supplies.entries().none { it.operation.parent == link.child }
            ) {
                record.supplies.remove(link.operation)
            }
            record.changed()
        }
        val requests = record.supplyRequests.take()
        // Attempts count planner calls across all advance calls in one tick: two calls in tick 100
        // may each plan, but further planning waits until tick 101 resets the count.
        if (attemptTick != binding.gameTime) { attemptTick = binding.gameTime; attempts = 0 }
        if (!binding.executable || binding.gameTime < record.nextSupplyAttempt || attempts >= 2) return
        // At most one request is handled per call.
        val request = requests.firstOrNull { candidate ->
            record.supplies.find(candidate.first) == null &&
                operationActive(record, candidate.first) &&
                record.scheduler.job(candidate.first.parent)?.state != JobState.CANCELLING
        } ?: return
        // Caps both the supply links and the unfinished jobs at 64 before any planning.
        if (record.supplies.entries().size >= 64 ||
            record.scheduler.views().count { !it.state.terminal } >= 64
        ) return
        // Set before the depth and planning checks, so even a call that plans nothing waits 20
        // ticks before the next try.
        record.nextSupplyAttempt = binding.gameTime + 20
        val (operation, options) = request
        val ancestors = record.supplies.ancestors(operation.parent)
        // Limits supply chains to depth four: an operation whose parent already has four ancestors
        // gets no further sub-job.
        if (ancestors.size >= 4) return
        // Physical machines already used by the chain or by this operation are left out, so a
        // sub-job cannot need the machine it is meant to feed; non-physical machines stay usable.
        val excludedMachines = (ancestors.map { it.operation.machine } + operation.machine).toSet()
        val machines = binding.machines.filterNot { machine ->
            machine.execution == ProductionExecution.PHYSICAL && machine.id in excludedMachines
        }
        val capabilities = machines.flatMap { machine -> machine.capabilities }.toSet()
        val catalog = catalogs.getOrPut(
            binding.catalog to capabilities
        ) {
            // Keeps each recipe once, by id, and only if one of the remaining machines offers its
            // capability.
            RecipeCatalog(
                binding.catalog.outputs()
                    .flatMap { resource -> binding.catalog.producers(resource) }
                    .distinctBy { recipe -> recipe.id }
                    .filter { recipe -> recipe.capability in capabilities }
            )
        }
        val availability = binding.resources(true).available()
        val ancestorRequests = ancestors.map { item -> item.request.key }.toSet()
        val parentRequest = record.scheduler.request(operation.parent)?.key
        // Keys requested anywhere up the chain are forbidden, so a sub-job cannot ask for what an
        // ancestor is already producing.
        val forbidden = ancestorRequests + listOfNotNull(parentRequest)
        repeat(options.size) { offset ->
            val option = options[(record.supplyOptionCursor + offset) % options.size]
            if (option.key in forbidden || option.amount > 64000L ||
                (availability[option.key] ?: 0L) > 0L
            ) return@repeat
            if (attempts >= 2) {
                // Saves the first option not yet tried, so the next call resumes there.
                record.supplyOptionCursor = (record.supplyOptionCursor + offset) % options.size
                return
            }
            attempts++
            val supplyPlan = (planner.plan(
                record.network,
                ResourceStack(option.key, option.amount),
                availability,
                catalog
            ) as? PlanningResult.Planned)?.plan ?: return@repeat
            if (supplyPlan.steps.isEmpty()) return@repeat
            // Plans needing more memory than the server has free are skipped; without a server
            // there is no memory limit.
            if (PlanMemory.required(supplyPlan) >
                (binding.server?.let { server -> server.specification().memory - server.memoryUsed() } ?: Long.MAX_VALUE)
            ) return@repeat
            val child = record.scheduler.submit(supplyPlan, false) ?: return@repeat
            record.supplies.add(SupplyDependency(operation, child.id, option))
            // The child gets its parent's priority; the !! relies on the parent still existing,
            // which the request selection checked.
            record.scheduler.prioritize(
                child.id,
                record.scheduler.job(operation.parent)!!.priority
            )
            record.changed()
            return
        }
    }

    /**
     * True only when the parent's checkpoint progress has the operation's step and that step lists
     * an operation with the same ordinal and machine; a missing checkpoint, progress or step gives
     * false.
     */
    private fun operationActive(record: ProductionRecord, operation: SupplyOperation): Boolean {
        val checkpoint = record.scheduler.checkpoint(operation.parent) ?: return false
        val progress = checkpoint.progress ?: return false
        return progress.getOrNull(operation.step)
            ?.operations
            ?.any { machineOperation ->
                machineOperation.ordinal == operation.ordinal &&
                    machineOperation.machine == operation.machine
            } == true
    }
}
