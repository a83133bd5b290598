/*
 * Runs crafting jobs by handing each plan's operations to lanes on production machines, one call
 * to advance per scheduling pass. A job is registered by submit or restore, then sits in the
 * active deque until finish moves its id to the completed history, which is trimmed to
 * retainedJobs. During each pass, operations claim free execution places. Controlled machines are
 * ticked here against energy and the ledger, and physical ones are driven through the external
 * production hook. Operations that carry a ticket keep the job from being released, so
 * cancellation and arithmetic failures wait in CANCELLING or RECOVERY_REQUIRED until every ticket
 * clears.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.energy.ProductionEnergy
import dev.caltalin.domain.crafting.CraftPlan
import dev.caltalin.domain.job.Job
import dev.caltalin.domain.job.JobCheckpoint
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.job.JobView
import dev.caltalin.domain.job.RunningOperation
import dev.caltalin.domain.job.StepProgress
import dev.caltalin.domain.resource.AcquisitionResult
import dev.caltalin.domain.resource.ProductionInventory
import dev.caltalin.domain.resource.TransformResult
import java.util.UUID

class ProductionScheduler(
    private val ledger: ProductionInventory,
    private val retainedJobs: Int = 128,
    private val energy: ProductionEnergy = ProductionEnergy.NONE,
    private val clock: () -> Long = SchedulerWallClock,
    private val external: ExternalProduction = ExternalProduction.NONE,
    private val retainJob: (UUID) -> Boolean = { false }
) {
    // One lane of a machine; a machine with parallelism 3 yields places for lanes 0, 1 and 2.
    private data class ExecutionPlace(
        val machine: ProductionMachine,
        val lane: Int
    ) {
        val key: Pair<UUID, Int> = Pair(machine.id, lane)
    }

    // Insertion order makes views and checkpoints list jobs in the order they were submitted or
    // restored.
    private val jobs = LinkedHashMap<UUID, Job>()
    private val active = ArrayDeque<Job>()
    // Ids of terminal jobs, oldest first, so finish can drop the oldest history when the bound is
    // exceeded.
    private val completed = ArrayDeque<UUID>()

    init {
        require(retainedJobs > 0)
    }

    fun submit(plan: CraftPlan, allowWaiting: Boolean = false): JobView? {
        val id = UUID.randomUUID()
        // The submission time comes from the injected clock and must not be negative.
        val job = Job(id, plan, clock().also { require(it >= 0L) })
        job.reservationPending = true
        // Without allowWaiting, a job whose reservation cannot be made now is dropped and never
        // registered; with it, the job is queued and advance retries the reservation.
        if (!acquire(job) && !allowWaiting) return null
        jobs[id] = job
        active.addLast(job)
        return job.view()
    }

    fun prioritize(id: UUID, priority: Int): JobView? {
        // Priorities are limited to 0 through 3, matching the filter accepted by advance;
        // out-of-range values and terminal jobs leave the job unchanged.
        if (priority !in 0..3) return null
        val job = jobs[id] ?: return null
        if (job.state.terminal) return null
        job.priority = priority
        return job.view()
    }

    fun job(id: UUID): JobView? = jobs[id]?.view()
    fun request(id: UUID): ResourceStack? = jobs[id]?.plan?.request
    fun checkpoints(): List<JobCheckpoint> = jobs.values.map(Job::checkpoint)
    fun checkpoint(id: UUID): JobCheckpoint? = jobs[id]?.checkpoint()

    // Counts operations of active jobs per assigned machine, whatever their state, so one machine
    // running two lanes counts 2.
    fun machineUsage(): Map<UUID, Int> = MachineUsageGrouping(
        active.flatMap { it.progress }
            .flatMap { it.operations }
            .mapNotNull(RunningOperation::machine)
    ).eachCount()

    fun runningMachines(): Set<UUID> = active.flatMap { it.progress }
        .flatMap { it.operations }
        .filter { it.state == JobState.RUNNING }
        .mapNotNull(RunningOperation::machine)
        .toSet()

    fun assignedPlaces(): Set<Pair<UUID, Int>> = active.flatMap { it.progress }
        .flatMap { it.operations }
        .mapNotNull { op -> op.machine?.let { it to op.lane } }
        .toSet()

    // Reports the first operation found on the machine, in active-job and step order, using the
    // recipe's first output key as its label.
    fun machineOperation(machine: UUID): MachineOperationView? {
        for (job in active) for (step in job.progress) for (operation in step.operations) {
            if (operation.machine != machine) continue
            return MachineOperationView(
                output = step.definition.recipe.outputs.keys.first(),
                ticks = operation.ticks,
                duration = step.definition.recipe.durationTicks,
                state = operation.state
            )
        }
        return null
    }

    fun views(): List<JobView> = jobs.values.map(Job::view)
    fun workProgress(id: UUID): Int? = jobs[id]?.workProgress()
    fun hasActiveJobs(): Boolean = active.isNotEmpty()

    fun restore(checkpoints: List<JobCheckpoint>) {
        // Restoring is only allowed into an empty scheduler and with unique job ids.
        require(jobs.isEmpty() && checkpoints.map { it.view.id }.distinct().size == checkpoints.size)
        val restored = checkpoints.map(Job::restore)
        // The restored history must fit the same bound that finish enforces.
        require(restored.count { it.state.terminal } <= retainedJobs)
        val allocated = restored.flatMap { it.progress }
            .flatMap { it.operations }
            .mapNotNull { operation -> operation.machine?.let { it to operation.lane } }
        // Two operations restored onto one machine and lane would both be driven on that place, so
        // this is rejected up front.
        require(allocated.distinct().size == allocated.size) { "Machine execution place allocated more than once" }
        restored.forEach { job ->
            jobs[job.id] = job
            if (job.state.terminal) completed.addLast(job.id) else active.addLast(job)
        }
    }

    fun cancel(id: UUID): JobView? {
        val job = jobs[id] ?: return null
        if (!job.state.terminal) {
            // Operations holding a ticket are owned externally, so the job only moves to
            // CANCELLING and advance winds them down before releasing it.
            if (job.progress.any { step -> step.operations.any { it.ticket != null } }) job.state = JobState.CANCELLING
            else finish(job, JobState.CANCELLED)
        }
        return job.view()
    }

    fun advance(
        networkAvailable: Boolean,
        machines: List<ProductionMachine>,
        occupied: Set<Pair<UUID, Int>> = emptySet(),
        priority: Int? = null,
        admit: () -> Boolean = { true }
    ): Set<Pair<UUID, Int>> {
        // Duplicate machine ids would produce duplicate place keys and break the owner map.
        require(machines.map(ProductionMachine::id).distinct().size == machines.size) { "Duplicate machine identity" }
        require(priority == null || priority in 0..3)
        val eligible = active.filter { priority == null || it.priority == priority }
        // With the network down, nothing is scheduled and no place is reported as used; a
        // CANCELLING job keeps its state so it still winds down once the network returns.
        if (!networkAvailable) {
            eligible.forEach { job ->
                if (job.state != JobState.CANCELLING) job.state = JobState.WAITING_NETWORK
                job.progress.flatMap { it.operations }.forEach { it.waitFor(JobState.WAITING_NETWORK) }
            }
            return emptySet()
        }
        // Places are ordered by machine identity and then by lane, which is the order select falls
        // back on when picking the first free place.
        val slots = machines.sortedWith(MachineIdentityOrder())
            .flatMap { machine -> (0 until machine.parallelism).map { ExecutionPlace(machine, it) } }
        // This runs over every active job, not only the eligible ones. An operation whose place
        // vanished, or whose machine lost the recipe's capability, is put on WAITING_MACHINE.
        // Unassigned operations never match a place, so they wait too.
        active.forEach { job ->
            job.progress.forEach { step ->
                step.operations.forEach { operation ->
                    if (slots.none { it.key == (operation.machine to operation.lane) && it.machine.capabilities.contains(step.definition.recipe.capability) }) {
                        operation.waitFor(JobState.WAITING_MACHINE)
                    }
                }
            }
        }
        // Maps each held place to its operation across all active jobs, so one job cannot take a
        // place another job's operation still owns.
        val owners = active.flatMap { it.progress }.flatMap { it.operations }.mapNotNull { operation -> operation.machine?.let { (it to operation.lane) to operation } }.toMap()
        // Places the caller reports as occupied count as used from the start, and they are
        // subtracted again from the result.
        val used = occupied.toMutableSet()
        eligible.sortedWith(
            JobSubmissionOrder(JobPriorityOrder())
        ).forEach { job ->
            try {
                // A job whose reservation is still pending is retried here; if it still fails,
                // acquire has already set the waiting state.
                if (job.reservationPending && !acquire(job)) return@forEach
                if (!ledger.accessible(job.id)) {
                    if (job.state != JobState.CANCELLING) job.state = JobState.WAITING_RESOURCE
                    job.progress.flatMap { it.operations }.forEach { it.waitFor(JobState.WAITING_RESOURCE) }
                    return@forEach
                }
                advance(job, slots, owners, used, admit)
            } catch (failure: ArithmeticException) {
                // The overflow comes from the exact arithmetic in canStart. A job still holding
                // tickets cannot be released yet, so it waits for recovery instead of failing.
                job.failure = "Resource arithmetic overflow: ${failure.message}"
                if (job.progress.any { step -> step.operations.any { it.ticket != null } }) job.state = JobState.RECOVERY_REQUIRED
                else finish(job, JobState.FAILED)
            }
        }
        // Only places claimed during this pass are returned.
        return used - occupied
    }

    private fun advance(
        job: Job,
        slots: List<ExecutionPlace>,
        owners: Map<Pair<UUID, Int>, RunningOperation>,
        used: MutableSet<Pair<UUID, Int>>,
        admit: () -> Boolean
    ) {
        if (job.state == JobState.CANCELLING) {
            // Ticketed operations keep their place and are driven externally. The copy made by
            // toList lets them leave the step's list while it is being walked.
            job.progress.forEach { step ->
                step.operations.toList().filter { it.ticket != null }.forEach { operation ->
                    operation.machine?.let { used.add(it to operation.lane) }
                    external.advance(work(job, step, operation))
                }
            }
            // Once the last ticket has cleared and nothing has finished the job yet, it becomes
            // CANCELLED.
            if (!job.state.terminal && job.progress.none { step -> step.operations.any { it.ticket != null } }) finish(job, JobState.CANCELLED)
            return
        }

        val ready = job.progress.filter { !it.complete }
        val states = linkedSetOf<JobState>()
        ready.forEach { step ->
            val compatible = slots.filter { it.machine.capabilities.contains(step.definition.recipe.capability) }
            step.operations.toList().forEach { operation ->
                val slot = select(compatible, operation, owners, used) ?: return@forEach run {
                    operation.waitFor(JobState.WAITING_MACHINE)
                    states.add(JobState.WAITING_MACHINE)
                }
                // A null result means the operation committed or the job ended, and it is reported
                // as RUNNING.
                states.add(advance(job, step, operation, slot, used) ?: JobState.RUNNING)
            }
            // New operations are started until the number completed plus the number in flight
            // reaches the step's operation count.
            while (step.completed + step.operations.size < step.definition.operations) {
                // At most 64 operations may be in flight across all steps of one job.
                if (job.progress.sumOf { it.operations.size } >= 64) break
                if (!canStart(job, step)) {
                    // The wait is blamed on an unfinished dependency step if there is one;
                    // otherwise it is blamed on missing inputs.
                    val waitingOnDependency = step.definition.dependencies.any { !job.progress[it].complete }
                    states.add(if (waitingOnDependency) JobState.WAITING_DEPENDENCY else JobState.WAITING_RESOURCE)
                    break
                }
                // The new operation's index continues after those completed and in flight; with 2
                // done and 1 running, it is 3.
                val operation = RunningOperation(step.completed + step.operations.size)
                val slot = select(compatible, operation, owners, used)
                if (slot == null) {
                    states.add(JobState.WAITING_MACHINE)
                    break
                }
                // Compute admission is asked only after a place is found, so no admission is spent
                // when no machine is free.
                if (!admit()) {
                    states.add(JobState.WAITING_COMPUTE)
                    break
                }
                step.operations.add(operation)
                states.add(advance(job, step, operation, slot, used) ?: JobState.RUNNING)
            }
        }
        // An external hook or complete may already have finished the job during this pass.
        if (job.state.terminal) return
        // The state shown is the first collected state in this precedence list. For example,
        // {RUNNING, WAITING_MACHINE} shows RUNNING. If nothing was collected, for instance when
        // the 64-operation cap stopped every step, the job shows WAITING_DEPENDENCY.
        if (job.progress.all { it.complete }) finish(job, JobState.COMPLETED)
        else job.state = listOf(
            JobState.RECOVERY_REQUIRED,
            JobState.RUNNING, JobState.WAITING_OUTPUT_SPACE, JobState.WAITING_ENERGY,
            JobState.WAITING_RESOURCE, JobState.WAITING_TRANSFER, JobState.WAITING_COMPUTE,
            JobState.WAITING_MACHINE
        ).firstOrNull { it in states } ?: JobState.WAITING_DEPENDENCY
    }

    private fun canStart(job: Job, step: StepProgress): Boolean {
        // Without a ledger reservation, only dependency completion decides.
        val held = ledger.reserved(job.id) ?: return step.definition.dependencies.all {
            job.progress[it].complete
        }
        // Inputs already promised to in-flight operations without a ticket, computed as operation
        // count times quantity per key. Overflow throws ArithmeticException, which the public
        // advance catches.
        val claimed = buildMap<ResourceKey, Long> {
            job.progress.forEach { progress ->
                val count = progress.operations.count { it.ticket == null }.toLong()
                progress.definition.recipe.inputs.forEach { (key, quantity) ->
                    put(key, Math.addExact(getOrDefault(key, 0), Math.multiplyExact(count, quantity)))
                }
            }
        }
        // Example: 10 iron held and two unticketed operations needing 3 each leaves 4, so a third
        // can start; a fourth would find only 1.
        return step.definition.recipe.inputs.all { (key, quantity) ->
            held.getOrDefault(key, 0) - claimed.getOrDefault(key, 0) >= quantity
        }
    }

    private fun select(
        slots: List<ExecutionPlace>,
        operation: RunningOperation,
        owners: Map<Pair<UUID, Int>, RunningOperation>,
        used: Set<Pair<UUID, Int>>
    ): ExecutionPlace? {
        // A place is usable if this pass has not used it and it is either unowned or owned by this
        // same operation instance.
        val available = slots.filter {
            it.key !in used && (owners[it.key] == null || owners[it.key] === operation)
        }
        // A ticketed operation can only continue on its own place, and only if that machine is
        // physical.
        if (operation.ticket != null) return available
            .firstOrNull { it.key == (operation.machine to operation.lane) && it.machine.execution == ProductionExecution.PHYSICAL }
        // Work that has already accumulated ticks stays on controlled machines. The operation's
        // previous place is preferred, and otherwise the first free place is taken.
        val compatible = if (operation.ticks > 0) available.filter { it.machine.execution == ProductionExecution.CONTROLLED } else available
        return compatible.firstOrNull { it.key == (operation.machine to operation.lane) }
            ?: compatible.firstOrNull()
    }

    private fun advance(
        job: Job,
        step: StepProgress,
        operation: RunningOperation,
        slot: ExecutionPlace,
        used: MutableSet<Pair<UUID, Int>>
    ): JobState? {
        // Assigning the place and marking it used happens before any work, so later operations in
        // this pass skip it.
        operation.machine = slot.machine.id
        operation.lane = slot.lane
        operation.state = JobState.RUNNING
        used.add(slot.key)
        val recipe = step.definition.recipe
        if (slot.machine.execution == ProductionExecution.PHYSICAL) {
            val state = external.advance(work(job, step, operation))
            operation.state = state
            // The external call may complete the operation or finish the job, and null signals
            // that to the caller.
            return if (!job.state.terminal && operation in step.operations) state else null
        }
        if (operation.ticks < recipe.durationTicks) {
            // Each tick draws the recipe's per-tick energy; without it the tick is not counted.
            if (!energy.consume(recipe.energyPerTick)) {
                return JobState.WAITING_ENERGY.also { operation.state = it }
            }
            operation.ticks += 1
        }
        // With a duration of 3, the third successful tick reaches 3 and the transform is attempted
        // in that same call. If the transform waits, later calls skip energy and only retry it.
        if (operation.ticks < recipe.durationTicks) return operation.state
        when (ledger.transform(job.id, recipe.inputs, recipe.outputs)) {
            TransformResult.WAITING_RESOURCE -> operation.waitFor(JobState.WAITING_RESOURCE)
            TransformResult.WAITING_TRANSFER -> operation.state = JobState.WAITING_TRANSFER
            TransformResult.WAITING_OUTPUT_SPACE -> operation.state = JobState.WAITING_OUTPUT_SPACE
            TransformResult.COMMITTED -> { complete(job, step, operation); return null }
        }
        return operation.state
    }

    private fun acquire(job: Job): Boolean {
        val state = when (ledger.acquire(job.plan.reservations)) {
            // The ledger must both report readiness and accept the reservation; a refused
            // reservation counts as waiting for resources.
            AcquisitionResult.READY -> if (ledger.reserve(job.id, job.plan.reservations)) null else JobState.WAITING_RESOURCE
            AcquisitionResult.WAITING_RESOURCE -> JobState.WAITING_RESOURCE
            AcquisitionResult.WAITING_TRANSFER -> JobState.WAITING_TRANSFER
            AcquisitionResult.WAITING_OUTPUT_SPACE -> JobState.WAITING_OUTPUT_SPACE
        }
        // The job's state is changed only on failure, and the next advance retries while the flag
        // stays set.
        job.reservationPending = state != null
        if (state != null) job.state = state
        return state == null
    }

    internal fun finish(job: Job, state: JobState) {
        // Releasing the reservation while an external party holds a ticket would free resources
        // still in use.
        check(job.progress.none { step -> step.operations.any { it.ticket != null } }) {
            "Cannot release a job with externally owned resources"
        }
        ledger.release(job.id)
        job.state = state
        job.reservationPending = false
        // Clearing operations frees their places, since later passes only see assignments on
        // active jobs.
        job.progress.forEach { it.operations.clear() }
        active.remove(job)
        completed.addLast(job.id)
        while (completed.size > retainedJobs) {
            // The oldest history entry that retainJob does not protect is evicted. If every entry
            // is protected, this throws.
            val id = completed.firstOrNull { !retainJob(it) }
                ?: error("Retained job dependencies exceed the history bound")
            completed.remove(id)
            jobs.remove(id)
        }
    }

    internal fun complete(job: Job, step: StepProgress, operation: RunningOperation) {
        // The operation leaves the step and counts as done; the job finishes once a cancel has no
        // tickets left or every step is complete.
        operation.ticket = null
        step.completed = step.completed + 1L
        step.operations.remove(operation)
        if (job.state == JobState.CANCELLING && job.progress.none { part -> part.operations.any { it.ticket != null } }) {
            finish(job, JobState.CANCELLED)
        } else if (job.progress.all(StepProgress::complete)) finish(job, JobState.COMPLETED)
    }

    // Packages the job, step and operation together with this scheduler for the external
    // production hook.
    private fun work(owner: Job, progress: StepProgress, operation: RunningOperation) =
        ScheduledOperation(owner, progress, operation, this)
}
