/*
 * Runs the server side of a production terminal menu: it keeps a binding to the production network
 * at a block position, lists its jobs, plans craft previews and submits confirmed plans. Previews,
 * limits and errors go back through the publish callback as CraftPreviewPayload values tagged with
 * menuId and id. A preview stages a PendingCraft under a random token, and confirm accepts it only
 * while the token, storage stamp, network id and machine revision still match. Graph previews are
 * split into pages: only the first is published, and graphPage serves the rest from the stored
 * stream.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.crafting.PlanningProblem
import dev.caltalin.domain.crafting.PlanningResult
import dev.caltalin.domain.hardware.PlanMemory
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.JobView
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

internal class TerminalProductionSession(
    private val menuId: Int,
    private val id: UUID,
    private val player: ServerPlayer,
    private val position: BlockPos,
    private val publish: (CraftPreviewPayload) -> Unit,
    private val level: ServerLevel = player.serverLevel(),
) {
    /**
     * Fetched once per session; every planning, craftable, submit and cancel call goes through
     * this level attachment.
     */
    private val runtime = level.getData(NexusAttachments.production)
    private val resources = TerminalResourceProjection(player.registryAccess())
    /**
     * Stays null until refresh finds a network; only refresh assigns it.
     */
    var binding: WorldProductionBinding? = null
        private set
    /**
     * Set only by a successful preview and taken by confirm, whether the confirmation succeeds or
     * not; preview and craftable clear it first.
     */
    private var pending: PendingCraft? = null
    /**
     * Holds the payloads of the latest graph stream, whether from a preview or a job inspection,
     * so graphPage can resend any part by index.
     */
    private var streamed: List<CraftPreviewPayload> = emptyList()
    /**
     * Long.MIN_VALUE means progress was never sampled, so the first call with includeProgress
     * samples at once.
     */
    private var progressTick = Long.MIN_VALUE
    private var progress: Map<UUID, Int> = emptyMap()
    /**
     * Throttle timestamp for craftable, using the same never-run sentinel as progressTick.
     */
    private var calculationTick = Long.MIN_VALUE

    fun refresh() {
        // A binding found by runtime.at replaces the old one; if none is found, the previous
        // binding is kept and refreshed in place, and if there was none it stays null.
        binding = runtime.at(level, position) ?: binding?.also { it.refresh() }
    }

    fun catalogKeys(): Set<ResourceKey> = binding?.catalog?.outputs().orEmpty()

    /**
     * Views from every production record are sorted oldest first by creation time, with the id
     * breaking ties, then reversed so the newest job comes first.
     */
    fun jobs(includeProgress: Boolean = false): List<TerminalEntry> {
        val owners = binding?.productionRecords().orEmpty()
        val tick = level.gameTime
        val views = owners
            .flatMap { owner -> owner.scheduler.views() }
            .sortedWith(compareBy(JobView::createdAtMillis, JobView::id))
        // Work progress is sampled at most once every 10 ticks
        if (includeProgress && (progressTick == Long.MIN_VALUE || tick - progressTick >= 10L)) {
            // The map is rebuilt whole, so jobs that are gone drop out and jobs with no work
            // progress read as 0. For example, a sample at tick 100 is reused at tick 105 and
            // refreshed at tick 110.
            progress = owners
                .flatMap { owner ->
                    owner.scheduler.views().map { view ->
                        view.id to (owner.scheduler.workProgress(view.id) ?: 0)
                    }
                }
                .toMap()
            progressTick = tick
        }
        return views.asReversed().map { view ->
            val owner = binding?.jobRecord(view.id)
            // Throws IllegalStateException if a listed view has no job record or request in the
            // current binding.
            val stack = checkNotNull(owner?.scheduler?.request(view.id))
            TerminalEntry(
                stack.key,
                stack.amount,
                job = view.id,
                state = view.state.name,
                completed = if (includeProgress) {
                    // Progress uses a scale of 1000, and completed jobs are pinned to 1000
                    // whatever the last sample said.
                    if (view.state == JobState.COMPLETED) 1000 else progress.getOrDefault(view.id, 0)
                } else {
                    view.completedSteps
                },
                total = if (includeProgress) 1000 else view.totalSteps,
            )
        }
    }

    /**
     * The staged plan and the stream are cleared before any check, so a failed preview leaves
     * nothing to confirm or page through.
     */
    fun preview(key: ResourceKey, amount: Int, stamp: StorageAccessStamp, strategy: ProductionStrategy = ProductionStrategy.BALANCED) {
        pending = null
        streamed = emptyList()
        val current = binding ?: return fail("network_unavailable")
        val limit = TerminalResourceFilter.maximum(key.type)
        // A quantity of 0, or one above the type's terminal maximum, is rejected before the
        // runtime is consulted.
        if (amount !in 1..limit) return fail("invalid_quantity")
        if (!runtime.admitPreview(current)) return fail("calculation_busy")
        // A null planning result is reported the same way as a missing binding.
        val planned = runtime.previewProduction(current, ResourceStack(key, amount), strategy) ?: return fail("network_unavailable")
        when (planned) {
            is PlanningResult.Rejected -> when (val problem = planned.problem) {
                is PlanningProblem.MissingResource -> {
                    // Shortages get a diagnostic built from a craftable query rather than a single
                    // error line.
                    publish(CraftPreviewPayload(menuId, id, null, shortage(key, amount, problem, current)))
                    return
                }
                is PlanningProblem.Cycle -> {
                    // The cycle is shown as the ids along its path joined with arrows.
                    publish(CraftPreviewPayload(menuId, id, null, listOf(text("cycle", problem.path.joinToString(" → ") { it.id }))))
                    return
                }
                is PlanningProblem.LimitExceeded -> {
                    publish(CraftPreviewPayload(menuId, id, null, listOf(text("budget", problem.limit))))
                    return
                }
                PlanningProblem.QuantityOverflow -> {
                    fail("quantity_overflow")
                    return
                }
            }
            is PlanningResult.Planned -> {
                // Memory is checked before anything is staged, so a plan that does not fit can
                // never be confirmed.
                val memoryProblem = current.memoryProblem(planned.plan)
                if (memoryProblem != null) {
                    val (needed, free) = memoryProblem
                    publish(CraftPreviewPayload(menuId, id, null, listOf(text("memory_capacity", needed, free))))
                    return
                }
                // describe uses exact arithmetic; an overflow becomes planning_failed, and nothing
                // has been staged at that point.
                val lines = try {
                    listOf(text("strategy.${strategy.name.lowercase()}")) +
                        (if (planned.optimizationLimited) listOf(text("optimization_limited")) else emptyList()) +
                        describe(planned.plan)
                } catch (_: ArithmeticException) {
                    fail("planning_failed")
                    return
                }
                // Caps the summary at 80 lines. For example, 100 lines keep the first 79 plus one
                // summary_limited line reporting 21 hidden lines.
                val summary = if (lines.size <= 80) lines else lines.take(80 - 1) +
                    text("summary_limited", lines.size - 80 + 1)
                val token = UUID.randomUUID()
                // The stamp, revision and network are recorded so confirm can reject the plan if
                // any of them changed.
                pending = PendingCraft(token, planned.plan, stamp, current.machineRevision, current.networkId)
                // The projection may be null, which means no graph is sent; memory figures are
                // added only when the binding has a server.
                val graph = CraftGraphProjection(player.registryAccess()).project(planned.plan, current.machines)?.let { readout ->
                    if (current.server == null) readout else readout.copy(
                        memoryRequired = PlanMemory.required(planned.plan),
                        memoryAvailable = current.memoryAvailable(),
                    )
                }
                val pages = graph?.let { CraftGraphProjection(player.registryAccess()).pages(it) }.orEmpty()
                val graphToken = UUID.randomUUID()
                // Without pages a single payload carries the summary. Otherwise each page becomes
                // a part of one stream, and only part 0 carries the summary.
                streamed = if (pages.isEmpty()) {
                    listOf(CraftPreviewPayload(menuId, id, token, summary, strategy = strategy, optimizationLimited = planned.optimizationLimited))
                } else {
                    pages.mapIndexed { index, page ->
                        CraftPreviewPayload(
                            menuId,
                            id,
                            token,
                            if (index == 0) summary else emptyList(),
                            graph = page,
                            stream = graphToken,
                            part = index,
                            parts = pages.size,
                            strategy = strategy,
                            optimizationLimited = planned.optimizationLimited,
                        )
                    }
                }
                // streamed always has at least one element here, because both branches build a
                // non-empty list.
                publish(streamed.first())
            }
        }
    }

    fun craftable(key: ResourceKey) {
        pending = null
        streamed = emptyList()
        val current = binding ?: return fail("network_unavailable")
        val tick = level.gameTime
        // Allows one calculation per 10 ticks. For example, after a run at tick 200, a call at 205
        // is busy and a call at 210 runs.
        if (calculationTick != Long.MIN_VALUE && tick - calculationTick < 10L) {
            return fail("calculation_busy")
        }
        // The timestamp is set before the runtime call, so a call that returns busy still uses up
        // the window.
        calculationTick = tick
        val ceiling = TerminalResourceFilter.maximum(key.type)
        val result = runtime.craftable(current, key, ceiling.toLong(), additional = true) ?: return fail("calculation_busy")
        publish(
            CraftPreviewPayload(
                menuId,
                id,
                null,
                buildList {
                    add(
                        text(
                            if (result.exact) "maximum_exact" else "maximum_bound",
                            result.guaranteed,
                            resourceName(key),
                        ),
                    )
                    // A budget problem is reported in place of the ceiling note.
                    when {
                        result.problem != null -> add(text("maximum_budget"))
                        !result.exact -> add(text("maximum_ceiling", ceiling))
                    }
                    add(text("maximum_stock"))
                },
                suggestedQuantity = result.guaranteed.toInt(),
            ),
        )
    }

    fun confirm(token: UUID?, stamp: StorageAccessStamp): Boolean {
        // Refreshes first so the revision and network comparison uses the world's current state.
        refresh()
        val staged = pending
        // The staged plan is taken before validation, so each token can be tried only once and a
        // failure needs a new preview.
        pending = null
        val current = binding
        if (
            staged == null ||
            staged.token != token ||
            staged.stamp != stamp ||
            current == null ||
            staged.network != current.networkId ||
            staged.machineRevision != current.machineRevision
        ) {
            fail("stale_plan")
            return false
        }
        // Memory is checked again, because free memory can change between preview and confirm.
        current.memoryProblem(staged.plan)?.let { (needed, free) ->
            publish(CraftPreviewPayload(menuId, id, null, listOf(text("memory_capacity", needed, free))))
            return false
        }
        // A null result from submit is treated as a stale plan.
        val accepted = runtime.submit(current, staged.plan)
        if (accepted == null) {
            fail("stale_plan")
            return false
        }
        // true is returned only when the runtime accepted the plan.
        return true
    }

    fun prioritize(job: UUID, priority: Int) {
        // Prioritising is silently ignored when the network is offline or the job is unknown.
        val current = binding?.takeIf { it.online } ?: return
        val owner = current.jobRecord(job) ?: return
        // The record is marked changed only when the scheduler returns a non-null result.
        if (owner.scheduler.prioritize(job, priority) != null) {
            owner.changed()
        }
    }

    fun cancel(job: UUID) {
        // Unlike prioritize, cancel does not require the binding to be online.
        val current = binding ?: return
        runtime.cancel(current, job)
    }

    fun graphPage(token: UUID?, part: Int) {
        // The token is the stream token, not the plan token; a wrong token or an out-of-range part
        // publishes nothing.
        streamed.getOrNull(part)?.takeIf { it.stream == token }?.let(publish)
    }

    /**
     * Replaces the current stream with pages of a running job's checkpoint plan. These payloads
     * carry no plan token, so they cannot be confirmed, and pending is left as it was.
     */
    fun inspectJobPlan(target: UUID) {
        val current = binding ?: return
        val owner = current.jobRecord(target) ?: return
        val plan = owner.scheduler.checkpoint(target)?.plan ?: return
        val projection = CraftGraphProjection(player.registryAccess())
        val readout = projection.project(plan, current.machines) ?: return
        val pages = projection.pages(readout)
        val graphToken = UUID.randomUUID()
        streamed = pages.mapIndexed { index, page ->
            CraftPreviewPayload(menuId, id, null, emptyList(), null, true, page, stream = graphToken, part = index, parts = pages.size)
        }
        publish(streamed.first())
    }

    /**
     * Asks how much of the key can be made up to the requested amount; an unknown or inexact
     * answer yields only a bound.
     */
    private fun shortage(
        key: ResourceKey,
        requested: Int,
        problem: PlanningProblem.MissingResource,
        current: WorldProductionBinding,
    ): List<Component> {
        val craftable = runtime.craftable(current, key, requested.toLong(), additional = true)
        if (craftable == null || !craftable.exact) {
            return listOf(text("shortfall_unresolved"), text("maximum_bound", craftable?.guaranteed ?: 0L, resourceName(key)))
        }
        return buildList {
            add(text("shortfall_requested", requested, resourceName(key)))
            add(text("shortfall_available", craftable.guaranteed, resourceName(key)))
            // For example, requesting 64 when 40 are guaranteed reports 24 unmet.
            add(text("shortfall_unmet", requested - craftable.guaranteed, resourceName(key)))
            val replenishment = runtime.suggestReplenishment(current, ResourceStack(key, requested))
            if (replenishment != null) {
                add(text("shortfall_replenishment", replenishment.amount, resourceName(replenishment.key)))
            } else {
                add(text("shortfall_materials"))
            }
            // Missing-input details appear only when nothing at all can be made; for requests
            // above one the first line of missing is dropped, leaving the capability hints.
            if (craftable.guaranteed == 0L && requested == 1) {
                addAll(missing(problem, current))
            } else if (craftable.guaranteed == 0L) {
                addAll(missing(problem, current).drop(1))
            }
        }
    }

    /**
     * The first line states the missing amount; the hints are checked against the union of the
     * capabilities of all bound machines.
     */
    private fun missing(
        problem: PlanningProblem.MissingResource,
        current: WorldProductionBinding,
    ): List<Component> = buildList {
        add(text("missing", problem.amount, resourceName(problem.key)))
        player.server.overworld().getData(NexusAttachments.recipeHints)
            .missing(player.server, problem.key, current.machines.flatMap { it.capabilities }.toSet())
            .let { hints ->
                hints.capabilities.forEach {
                    add(
                        text(
                            "missing_capability",
                            Component.translatableWithFallback("capability.${it.value.replace(':', '.')}", it.value),
                        ),
                    )
                }
                if (hints.capabilities.isNotEmpty()) add(text("capability_hint"))
                if (hints.unavailable) add(text("capability_hints_unavailable"))
            }
    }

    private fun describe(plan: CraftPlan): List<Component> = buildList {
        add(text("request", plan.request.amount, resourceName(plan.request.key)))
        // Sums operations times recipe duration over all steps. For example, 3 operations of 20
        // ticks add 60 ticks.
        val minimumTicks = plan.steps.fold(0L) { total, step ->
            Math.addExact(total, Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong()))
        }
        // Energy is ticks times energy per tick, so that step at 5 per tick adds 300. The exact
        // math operations throw ArithmeticException on overflow, which preview catches.
        val totalEnergy = plan.steps.fold(0L) { total, step ->
            val ticks = Math.multiplyExact(step.operations, step.recipe.durationTicks.toLong())
            Math.addExact(total, Math.multiplyExact(ticks, step.recipe.energyPerTick))
        }
        add(text("estimate", minimumTicks, totalEnergy))
        // Hardware memory lines appear only when the binding has a server.
        binding?.takeIf { it.server != null }?.let {
            add(text("hardware_memory", PlanMemory.required(plan), it.memoryAvailable()))
            add(text("hardware_energy"))
        }
        // Only machines able to run at least one step of the plan are listed
        binding?.machines.orEmpty()
            .filter { machine -> plan.steps.any { it.recipe.capability in machine.capabilities } }
            .map(ProductionMachine::type)
            .distinct()
            .forEach { add(text("machine", machineDisplayName(it))) }
        add(text("inputs"))
        // The reservations are listed as the plan's inputs.
        plan.reservations.forEach { (key, amount) -> add(text("resource", amount, resourceName(key))) }
        add(text("graph"))
        plan.steps.forEach { step ->
            val inputs = Component.empty().apply {
                step.recipe.inputs.entries.forEachIndexed { index, (key, amount) ->
                    if (index > 0) append(" + ")
                    append(text("resource", amount, resourceName(key)))
                }
            }
            val outputs = Component.empty().apply {
                step.recipe.outputs.entries.forEachIndexed { index, (key, amount) ->
                    if (index > 0) append(" + ")
                    append(text("resource", amount, resourceName(key)))
                }
            }
            // Step ids are shown one-based.
            add(text("step", step.id + 1, inputs, outputs, step.operations))
        }
    }

    private fun resourceName(key: ResourceKey): Component = resources.name(key)

    private fun fail(reason: String) {
        // Error payloads carry no token, so they cannot be confirmed.
        publish(CraftPreviewPayload(menuId, id, null, listOf(text(reason))))
    }

    private fun text(key: String, vararg args: Any?): Component =
        Component.translatable("gui.nexus_storage.craft.$key", *args)

    /**
     * Each field besides plan is compared by confirm against the confirm request and the refreshed
     * binding.
     */
    private data class PendingCraft(
        val token: UUID,
        val plan: CraftPlan,
        val stamp: StorageAccessStamp,
        val machineRevision: Long,
        val network: UUID,
    )
}
