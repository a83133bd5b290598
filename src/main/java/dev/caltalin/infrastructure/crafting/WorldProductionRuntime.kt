/*
 * Binds online networks in a level to their stored production records and sends preview,
 * craftability, submission, cancellation and per-tick job progress through those bindings.
 * Bindings are cached by the record's network id and are created in the runtime of the level that
 * holds the controller, so calls made from other dimensions are handed to that level. Once per
 * server tick, the companion tick refreshes radios and ticks servers. It then builds one shared
 * execution window from every level's active networks, runs each level's runtime for priorities 3
 * down to 0, and finally dispatches server access.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.MachineExecutionWindow
import dev.caltalin.application.crafting.TickWorkBudget
import dev.caltalin.application.crafting.publicJob
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.crafting.CraftableQuantity
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.hardware.PlanMemory
import dev.caltalin.domain.job.JobView
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NexusNetwork
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.ProductionRecord
import dev.caltalin.infrastructure.registry.NexusAttachments

import java.util.LinkedHashMap
import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.ServerTickEvent

class WorldProductionRuntime {
    /**
     * Keyed by the record's network id, which is not always the binding's networkId, so lookups
     * fall back to a scan.
     */
    private val bindings = LinkedHashMap<UUID, WorldProductionBinding>()
    /**
     * Holds the network object last used to register production owners; a rebuilt network object
     * fails the identity check in at and registers again.
     */
    private val registeredComponents = LinkedHashMap<UUID, NexusNetwork>()
    private val planner = ServerPlanning()
    private val supplies = PhysicalSupplyProduction(planner)
    private val previewBudget = TickWorkBudget()
    /**
     * Starts at Long.MIN_VALUE so the first craftable call always resets the per-tick counter.
     */
    private var calculationTick = Long.MIN_VALUE
    private var calculations = 0
    fun known(network: UUID): WorldProductionBinding? = bindings[network] ?: bindings.values.firstOrNull { binding -> binding.networkId == network }

    /**
     * Clearing registeredComponents as well makes the next at call register production owners
     * again.
     */
    fun invalidateBindings() {
        bindings.clear()
        registeredComponents.clear()
    }

    /**
     * Claims one slot from the per-tick preview budget, capped by the configured planner preview
     * limit.
     */
    fun admitPreview(binding: WorldProductionBinding): Boolean = previewBudget.claim(binding.gameTime, NexusServerConfig.plannerPreviews.get())

    /**
     * Returns null when core storage is unavailable, when no network lies at the position, or when
     * that network is not ONLINE.
     */
    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? {
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return null
        val topology = level.getData(NexusAttachments.topology)
        val network = topology.networkAt(position) ?: return null
        if (network.state != NetworkState.ONLINE) return null
        val networkId = checkNotNull(network.id)
        if (registeredComponents[networkId] !== network) {
            // Registers the location of every node entity whose networkId is one of the network's
            // production owners, so findNetwork below can resolve them.
            network.nodes.mapNotNull(topology::entity).filter { it.networkId in network.productionOwners }.forEach { target -> data.production.network(checkNotNull(target.networkId), CoreLocation.at(target.level as ServerLevel, target.blockPos)) }
            registeredComponents[networkId] = network
        }
        // Uses the first production owner that has a stored record.
        val record = network.productionOwners.firstNotNullOfOrNull(data.production::findNetwork) ?: return null
        return binding(level, record).also { it.refresh() }
    }

    fun preview(binding: WorldProductionBinding, request: ResourceStack): PlanningResult? {
        binding.refresh()
        if (!binding.online) return null
        return planner.plan(binding.record.network, request, binding.resources(true).available(), binding.catalog)
    }

    fun previewProduction(binding: WorldProductionBinding, request: ResourceStack, strategy: ProductionStrategy = ProductionStrategy.BALANCED): PlanningResult? {
        binding.refresh()
        if (!binding.online) return null
        // Sums parallelism per capability across machines; for example, two machines offering
        // capability X with parallelism 2 and 3 give X to 5.
        val lanes = binding.machines.flatMap { machine -> machine.capabilities.map { it to machine.parallelism } }.groupBy({ it.first }, { it.second }).mapValues { (_, values) -> values.sum() }
        // Removing the requested key from the available map keeps existing stock of the target
        // from counting toward the plan.
        return planner.optimize(request, binding.resources(true).available() - request.key, binding.catalog, strategy, lanes)
    }

    fun submit(binding: WorldProductionBinding, plan: CraftPlan): JobView? {
        binding.refresh()
        // Rejects a plan whose memory the asking binding reports as a problem before any candidate
        // is tried.
        if (!binding.online || binding.memoryProblem(plan) != null) return null
        val needed = PlanMemory.required(plan)
        // Candidates must be executable, hold fewer than 64 unfinished jobs and have enough free server memory.
        val chosen = binding.productionRecords().map { binding(binding.level, it).also { member -> member.refresh() } }
            .filter { member -> member.executable && member.record.scheduler.views().count { job -> !job.state.terminal } < 64 && (member.server?.let { it.specification().memory - it.memoryUsed() >= needed } ?: true) }
            .sortedWith(ProductionBindingThenNetworkOrder(ProductionBindingLoadOrder())).firstOrNull()
        // The chosen member must know every recipe the plan uses, because it is the one that runs
        // the job.
        if (chosen == null || plan.steps.any { it.recipe.id !in chosen.catalog }) return null
        val available = chosen.resources(true).available()
        // Every reservation must be covered by the chosen member's own stock; a missing key counts
        // as zero.
        if (plan.reservations.any { (key, amount) -> available.getOrDefault(key, 0L) < amount }) return null
        // A null result from the scheduler rejects the submission, and nothing is marked changed
        // or published.
        val job = chosen.record.scheduler.submit(plan, true) ?: return null
        chosen.record.changed()
        publish(chosen, job)
        return job
    }

    fun cancel(binding: WorldProductionBinding, job: UUID): JobView? {
        binding.refresh()
        val record = binding.jobRecord(job) ?: return null
        // The job's owner can live in another level, so binding forwards the call to that level's
        // runtime.
        val owner = binding(binding.level, record).also { it.refresh() }
        val view = record.scheduler.cancel(job) ?: return null
        // Machine activity is synchronized after cancelling so machines working on the job stop
        // showing as active.
        owner.synchronizeMachineActivity()
        record.changed()
        publish(owner, view)
        return view
    }

    fun craftable(binding: WorldProductionBinding, key: ResourceKey, ceiling: Long, additional: Boolean = false): CraftableQuantity? {
        binding.refresh()
        if (!binding.online) return null
        // The counter is shared by all bindings in this runtime and resets whenever a binding
        // reports a new game time.
        if (calculationTick != binding.gameTime) {
            calculationTick = binding.gameTime
            calculations = 0
        }
        // At most two craftability calculations per game tick.
        if (calculations >= 2) return null
        calculations += 1
        val available = binding.resources(true).available()
        // With additional set, the target's own stock is left out, so the query counts only what
        // can be crafted on top of it.
        return binding.craftability.query(key, ceiling, if (additional) available - key else available, binding.catalog)
    }

    fun suggestReplenishment(binding: WorldProductionBinding, request: ResourceStack): ResourceStack? {
        binding.refresh()
        if (!binding.online) return null
        // As in previewProduction, existing stock of the requested key is excluded before asking
        // for a replenishment suggestion.
        return binding.craftability.suggest(request, binding.resources(true).available() - request.key, binding.catalog)
    }

    /**
     * Publishes only the public projection of the job.
     */
    private fun publish(binding: WorldProductionBinding, job: JobView) = binding.publishJob(job.publicJob())

    private fun binding(level: ServerLevel, record: ProductionRecord): WorldProductionBinding {
        // Resolves the controller's dimension string to a loaded level and throws if that level is
        // not loaded.
        val owner = checkNotNull(level.server.getLevel(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(record.controller.dimension))))
        // Bindings live in the runtime of the level that owns the controller.
        if (owner !== level) return owner.getData(NexusAttachments.production).binding(owner, record)
        // Created lazily on first use and reused until invalidateBindings clears the cache.
        return bindings.getOrPut(record.network) { WorldProductionBinding(owner, record, planner) }
    }

    /**
     * A null priority advances all jobs in one pass; the companion tick passes each priority from
     * 3 to 0.
     */
    fun tick(level: ServerLevel, execution: MachineExecutionWindow, priority: Int? = null) {
        val data = CoreStorageData.get(level.server)
        if (!data.available()) return
        // Observation runs only on the first priority pass of a tick, or when no priority is
        // given.
        if (priority == null || priority == 3) observe(level, data)
        for (record in data.production.activeNetworks(level.dimension().location().toString())) {
            val before = record.scheduler.views()
            // Skips records that have no unfinished job at this priority, which avoids a refresh
            // and an advance.
            if (priority != null && before.none { !it.state.terminal && it.priority == priority }) continue
            val binding = binding(level, record)
            binding.refresh()
            // The dispatch callback counts as successful when the binding has no server.
            val progress = record.scheduler.advance(binding.executable, binding.machines, execution.occupied(record.network), priority) { binding.server?.dispatch() ?: true }
            supplies.advance(binding)
            // Updating the shared window lets later levels and lower priorities in the same tick
            // see the places assigned here.
            execution.update(record.network, record.scheduler.assignedPlaces(), progress)
            binding.synchronizeMachineActivity()
            record.changed()
            val after = record.scheduler.views()
            if (after != before) {
                binding.refresh()
                val old = before.associateBy { it.id }
                // Jobs with no earlier view compare against null and are always published; others
                // are published only if their public form changed.
                after.filter { old[it.id]?.publicJob() != it.publicJob() }.forEach { publish(binding, it) }
            }
        }
    }

    private fun observe(level: ServerLevel, data: CoreStorageData) {
        val topology = level.getData(NexusAttachments.topology)
        // An unknown network is registered through at; a known one is refreshed only when the
        // observed position is its controller.
        for (target in topology.observations.due(level.gameTime)) {
            val record = data.production.findNetwork(target.network)
            if (record == null) at(level, target.position)
            else if (record.controller == CoreLocation.at(level, target.position)) binding(level, record).refresh()
        }
    }

    companion object {
        fun tick(event: ServerTickEvent.Post) {
            event.server.overworld().getData(NexusAttachments.networkFabric).refreshRadiosIfChanged()
            val levels = event.server.allLevels.toList()
            levels.forEach { level -> level.getData(NexusAttachments.servers).tick(level) }
            val data = CoreStorageData.get(event.server)
            val active = levels.flatMap { level -> data.production.activeNetworks(level.dimension().location().toString()) }
            // Built once from all levels before any runtime ticks, so every level and priority
            // shares the same occupancy state.
            val execution = MachineExecutionWindow(active.associate { it.network to it.scheduler.assignedPlaces() })
            // Highest priority first, across all levels.
            for (priority in 3 downTo 0) levels.forEach { level -> level.getData(NexusAttachments.production).tick(level, execution, priority) }
            // Dispatched after all production has advanced for this tick.
            NexusServerAccess.get(event.server).dispatch()
        }
    }
}
