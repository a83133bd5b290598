/*
 * Builds a readout for one production job from its owning record and scheduler checkpoint, adding
 * the requested resource, a remaining-time estimate and a queue position. Returns null when either
 * the record or the checkpoint is missing.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.application.crafting.ProductionEstimate
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.network.JobReadout
import net.minecraft.core.HolderLookup
import java.util.UUID

class JobInspection(private val registries: HolderLookup.Provider) {
    fun inspect(bound: WorldProductionBinding, id: UUID): JobReadout? {
        val owner = bound.jobRecord(id) ?: return null
        val job = owner.scheduler.checkpoint(id) ?: return null
        val requestedItem = CraftGraphProjection(registries).resource(job.plan.request.key, job.plan.request.amount)
        val estimate = ProductionEstimate.remaining(job, bound.machines)
        // Counts non-terminal jobs in all records ahead of this one: higher priority, or equal
        // priority and created earlier. Two earlier equal-priority jobs plus one higher-priority
        // job give 3.
        val queuePosition = bound.productionRecords()
            .sumOf { otherOwner -> otherOwner.scheduler.views().count { other -> !other.state.terminal && other.id != id && (other.priority > job.view.priority || other.priority == job.view.priority && other.createdAtMillis < job.view.createdAtMillis) } }
        // Progress falls back to 0 when the scheduler reports none; both tick fields are null
        // without an estimate.
        return JobReadout(id, job.view.state, requestedItem, job.view.producedAmount, owner.scheduler.workProgress(id) ?: 0, job.view.priority, estimate?.minimumTicks, estimate?.serialTicks, queuePosition)
    }
}
