/*
 * Advances an external operation on a physical resource machine by one step per call and returns
 * the job state it reached. Without a ticket it tries to start: the machine must be unclaimed,
 * idle and empty. It then simulates insertion, reserves the inputs from the connected inventory
 * and claims a physical transfer. Inside a boundary transaction it inserts for real, commits the
 * reservation and records a fresh ticket on both the machine and the operation. With a ticket it
 * inspects the machine's resources. Outputs exactly matching the recipe, or a cancellation whose
 * inputs can be returned, lead to recovery, which moves everything back through the same simulate,
 * reserve, claim and execute order. Anything unexpected yields RECOVERY_REQUIRED and leaves the
 * resources on the machine.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.resource.TransformResult
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.WorldBoundaryService

import java.util.UUID

import net.minecraft.server.level.ServerLevel

/**
 * participant builds the boundary participant for the machine whose block each transaction
 * touches.
 */
class PhysicalResourceProduction(
    private val level: ServerLevel,
    private val inventory: ConnectedProductionInventory,
    private val participant: (NativePhysicalMachine) -> BoundaryParticipant,
) {
    /**
     * This is read from the overworld on each access, so every dimension shares one boundary
     * service.
     */
    private val boundaries: WorldBoundaryService
        get() = level.server.overworld().getData(NexusAttachments.boundaries)

    fun advance(machine: NativePhysicalMachine, operation: ExternalOperation): JobState {
        val port = machine.port as NexusPhysicalResourceMachine
        // Each advance clears the previous problem, so only the current cause stays visible.
        operation.problem(null)
        port.configurationProblem()?.let {
            operation.problem(it)
            return JobState.WAITING_MACHINE
        }
        if (operation.ticket == null) return start(machine, port, operation)
        if (!machine.matches(operation)) return problem(operation, "Physical resource owner has a different operation receipt")
        val actual = port.resources()
        // Inputs may only shrink as the machine consumes them. If the recipe needs 4 of a key and
        // the machine holds 5, this fails. A key the recipe lacks defaults to 0, so any foreign
        // input fails.
        if (actual.inputs.any { (key, amount) -> amount > operation.recipe.inputs.getOrDefault(key, 0L) }) {
            return problem(operation, "Physical inputs changed outside their operation; resources remain with the owner")
        }
        if (actual.outputs.isNotEmpty()) {
            // Outputs count only when they exactly equal the recipe. A partial result, such as 1
            // of 2, becomes a problem.
            return if (actual.outputs == operation.recipe.outputs) {
                recover(machine, port, operation, actual.inputs, actual.outputs, true)
            } else problem(operation, "Unexpected native outputs; all resources remain with the owner")
        }
        // A cancellation whose inputs cannot be returned keeps running as a normal operation.
        if (operation.cancelling && port.canReturnInputs()) {
            return recover(machine, port, operation, actual.inputs, emptyMap(), false)
        }
        val status = port.status()
        operation.progress(status.ticks)
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        return JobState.RUNNING
    }

    private fun start(machine: NativePhysicalMachine, port: NexusPhysicalResourceMachine, operation: ExternalOperation): JobState {
        if (operation.cancelling) return JobState.CANCELLING
        val actual = port.resources()
        // Starting requires that the machine is unclaimed, idle and holds no inputs or outputs.
        if (machine.hasOperation() || port.isIdle().not() || actual.inputs.isNotEmpty() || actual.outputs.isNotEmpty()) {
            return JobState.WAITING_MACHINE
        }
        val status = port.status()
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        if (!machine.canExecute(operation.recipe)) {
            return problem(operation, "Native recipe or configuration no longer matches the reserved plan")
        }
        val recipe = operation.recipe
        // The simulation must accept the entire input map, or the machine is treated as busy.
        if (port.insertInputs(recipe.id, recipe.inputs, recipe.outputs, true) != recipe.inputs) return JobState.WAITING_MACHINE
        if (!boundaries.physicalTransferAvailable()) return JobState.WAITING_TRANSFER
        // This reserves the inputs leaving the inventory, with nothing returned.
        val reserved = inventory.prepareTransfer(operation.job, recipe.inputs, emptyMap())
        if (reserved.result != TransformResult.COMMITTED) return waiting(reserved.result)
        // The claim comes after the reservation. If the claim fails, the method returns without
        // committing the reservation.
        if (!boundaries.claimPhysicalTransfer()) return JobState.WAITING_TRANSFER
        boundaries.execute(participant(machine)) {
            // A real insertion that differs from the simulation throws inside the boundary.
            if (port.insertInputs(recipe.id, recipe.inputs, recipe.outputs, false) != recipe.inputs) {
                throw IllegalStateException("Native resource delivery disagreed with simulation")
            }
            reserved.commit()
            val ticket = UUID.randomUUID()
            machine.claim(operation, ticket)
            operation.dispatched(ticket)
        }
        return JobState.RUNNING
    }

    private fun recover(
        machine: NativePhysicalMachine,
        port: NexusPhysicalResourceMachine,
        operation: ExternalOperation,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
        completed: Boolean,
    ): JobState {
        // A simulated extraction must yield exactly the amounts just observed.
        if (port.extractInputs(true) != inputs || port.extractOutputs(true) != outputs) {
            return problem(operation, "Native resources cannot be recovered exactly")
        }
        val returned = inputs.toMutableMap()
        // Outputs are merged into the inputs. For example, inputs {A:1} plus outputs {A:2, B:3}
        // give {A:3, B:3}. addExact throws on Long overflow.
        outputs.forEach { (key, amount) -> returned[key] = Math.addExact(returned.getOrDefault(key, 0L), amount) }
        if (!boundaries.physicalTransferAvailable()) return JobState.WAITING_TRANSFER
        // When there is nothing to return, no reservation is made and reserved stays null.
        val reserved = returned.takeIf { it.isNotEmpty() }?.let { inventory.prepareTransfer(operation.job, emptyMap(), it) }
        if (reserved != null && reserved.result != TransformResult.COMMITTED) return waiting(reserved.result)
        if (!boundaries.claimPhysicalTransfer()) return JobState.WAITING_TRANSFER
        boundaries.execute(participant(machine)) {
            if (port.extractInputs(false) != inputs || port.extractOutputs(false) != outputs) {
                error("Native resources changed during recovery")
            }
            reserved?.commit()
            machine.entity.setChanged()
            machine.release(operation)
            if (completed) operation.completed() else operation.returned()
        }
        // A cancelled operation whose inputs came back reports CANCELLING, not a terminal state.
        return if (completed) JobState.COMPLETED else JobState.CANCELLING
    }

    /**
     * Maps every non-committed transfer result to its job state. COMMITTED is an error here
     * because callers only pass failed reservations.
     */
    private fun waiting(result: dev.caltalin.domain.resource.TransformResult) = when (result) {
        dev.caltalin.domain.resource.TransformResult.WAITING_RESOURCE -> JobState.WAITING_RESOURCE
        dev.caltalin.domain.resource.TransformResult.WAITING_TRANSFER -> JobState.WAITING_TRANSFER
        dev.caltalin.domain.resource.TransformResult.WAITING_OUTPUT_SPACE -> JobState.WAITING_OUTPUT_SPACE
        dev.caltalin.domain.resource.TransformResult.COMMITTED -> error("A committed transfer is not waiting")
    }

    private fun problem(operation: ExternalOperation, message: String): JobState {
        operation.problem(message)
        return JobState.RECOVERY_REQUIRED
    }
}
