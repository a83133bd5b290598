/*
 * Drives one external crafting operation through a native machine each tick. `advance` finds the
 * machine for the operation's lane and checks its configuration and ticket. It then lets the
 * supply transfer run, and either hands the work to resource production or walks the single-stack
 * cycle: start, run, then collect or return. Starting, collecting and returning all use the same
 * order: check the boundary budget, prepare an inventory transfer, claim the budget, then move the
 * stack and commit inside `boundaries.execute`. The ticket, stored on the machine by `claim` and
 * dropped by `release`, binds one machine to one operation.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.crafting.ExternalProduction
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.resource.TransformResult
import dev.caltalin.infrastructure.crafting.PhysicalSupplyRequests
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import dev.caltalin.infrastructure.transfer.WorldBoundaryService

import java.util.UUID

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

/** Native Minecraft item/block production, moving inputs and outputs through the connected inventory. */
class PhysicalItemProduction(
    private val level: ServerLevel,
    private val inventory: ConnectedProductionInventory,
    private val participant: (NativePhysicalMachine) -> BoundaryParticipant =
        { BlockBoundaryParticipant.prepare(it.level, it.entity) },
    supplyRequests: PhysicalSupplyRequests? = null,
    private val find: (UUID) -> NativePhysicalMachine?,
) : ExternalProduction {
    private val resources =
        PhysicalResourceProduction(level, inventory, participant)
    private val supplies = PhysicalSupplyTransfer(
        inventory,
        participant,
        { operation, options -> supplyRequests?.missing(operation, options) },
        { operation -> supplyRequests?.delivered(operation) },
    )
    private val codec = ItemResourceCodec(level.registryAccess())
    // Looked up on every access from the overworld's attachment rather than from `level`, so every
    // instance reads the same budget state.
    private val boundaries: WorldBoundaryService get() = level.server.overworld().getData(NexusAttachments.boundaries)

    override fun advance(operation: ExternalOperation): JobState {
        // A missing machine, a lane with no machine, or an inaccessible machine all return here
        // before the stale problem is cleared.
        val machine = find(operation.machine)?.forLane(operation.lane)?.takeIf(NativePhysicalMachine::accessible)
            ?: return JobState.WAITING_MACHINE
        // Clears the previous problem first, so a reason is kept only while its cause still holds
        // on this tick.
        operation.problem(null)
        machine.port.configurationProblem()?.let { reason ->
            operation.problem(reason)
            return JobState.WAITING_MACHINE
        }
        // Checked before `supplies.advance`, so supplies are never moved into a machine claimed
        // under another ticket.
        if (operation.ticket != null && !machine.matches(operation)) return problem(operation, "Physical machine ticket does not match this operation")
        supplies.advance(machine, operation)
        (machine.port as? NexusPhysicalResourceMachine)?.let { physical ->
            if (operation.recipe.capability in physical.resourceCapabilities)
                // When the recipe's capability is one of the machine's resource capabilities,
                // `PhysicalResourceProduction` owns the whole cycle and the item-slot logic below
                // is skipped.
                return resources.advance(machine, operation)
        }
        // No ticket yet means nothing has been dispatched, so the next step is the first insert.
        if (operation.ticket == null) return start(machine, operation)
        if (!machine.matches(operation)) return problem(operation, "Physical machine ticket does not match this operation")
        val input = machine.itemPort.input()
        val output = machine.itemPort.output()
        // `start` inserts only into an idle machine with both slots empty, and `collect` empties
        // the output, so finding both slots filled means something outside this operation touched
        // them.
        if (!input.isEmpty && !output.isEmpty) return problem(operation, "Physical machine input/output changed outside its active operation")
        // Input consumed and output present means the machine has finished.
        if (input.isEmpty && !output.isEmpty) return collect(machine, operation, output)
        // The input must equal the recipe exactly. For example, inputs {A: 4} match a slot holding
        // 4 of A, but not 3 or 5 of A.
        if (input.isEmpty || operation.recipe.inputs != mapOf(codec.key(input) to input.count.toLong())) {
            return problem(operation, "Physical machine no longer holds the expected input or output")
        }
        if (operation.cancelling) return returnInput(machine, operation, input)
        val status = machine.port.status()
        // Progress is refreshed from the machine's tick count on every advance while running.
        operation.progress(status.ticks)
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        return JobState.RUNNING
    }

    private fun start(machine: NativePhysicalMachine, operation: ExternalOperation): JobState {
        if (operation.cancelling) return JobState.CANCELLING
        // Waits while the machine holds another operation or either slot has items, so the later
        // input check can attribute slot contents to this ticket.
        if (machine.hasOperation() || !machine.itemPort.input().isEmpty || !machine.itemPort.output().isEmpty)
            return JobState.WAITING_MACHINE
        val status = machine.port.status()
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        if (!machine.canExecute(operation.recipe)) return problem(operation, "Physical machine recipe changed or cannot be selected by this machine")
        // `single()` throws unless the recipe has exactly one input entry. The amount is narrowed
        // to `Int` for the stack.
        val input = operation.recipe.inputs.entries.single().let { codec.stack(it.key, it.value.toInt()) }
        if (!machine.itemPort.insertInput(input.copy(), true).isEmpty) return JobState.WAITING_MACHINE
        // The budget is checked before `prepareTransfer`, and only claimed after the preparation
        // reports `COMMITTED`.
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        val prepared = inventory.prepareTransfer(operation.job, operation.recipe.inputs, emptyMap())
        if (prepared.result != TransformResult.COMMITTED) return transferState(prepared.result)
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            // A refusal here throws despite the passing simulation. Only after the insert succeeds
            // are the inventory changes committed, the machine claimed and the ticket recorded.
            check(machine.itemPort.insertInput(input, false).isEmpty) { "Machine rejected prepared input" }
            prepared.commit()
            val ticket = UUID.randomUUID()
            machine.claim(operation, ticket)
            operation.dispatched(ticket)
        }
        return JobState.RUNNING
    }

    private fun collect(machine: NativePhysicalMachine, operation: ExternalOperation, actual: ItemStack): JobState {
        // For example, outputs {B: 2} accept only exactly 2 of B in the output slot. Anything else
        // is left in the machine and flagged for recovery.
        if (operation.recipe.outputs != mapOf(codec.key(actual) to actual.count.toLong())) {
            return problem(operation, "Physical machine produced an unexpected output; resources remain in the machine")
        }
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        // Outputs are passed as incoming resources to the connected inventory, the reverse of
        // `start`.
        val prepared = inventory.prepareTransfer(operation.job, emptyMap(), operation.recipe.outputs)
        if (prepared.result != TransformResult.COMMITTED) return transferState(prepared.result)
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            val extracted = machine.itemPort.extractOutput(actual.count, false)
            check(ItemStack.matches(extracted, actual)) { "Physical output changed during collection" }
            prepared.commit()
            machine.release(operation)
            operation.completed()
        }
        return JobState.COMPLETED
    }

    private fun returnInput(machine: NativePhysicalMachine, operation: ExternalOperation, actual: ItemStack): JobState {
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        // The recipe inputs flow back into the inventory as incoming resources.
        val prepared = inventory.prepareTransfer(operation.job, emptyMap(), operation.recipe.inputs)
        if (prepared.result != TransformResult.COMMITTED) return transferState(prepared.result)
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            val extracted = machine.itemPort.extractInput(actual.count, false)
            check(ItemStack.matches(extracted, actual)) { "Physical input changed during cancellation" }
            machine.entity.setChanged()
            prepared.commit()
            machine.release(operation)
            operation.returned()
        }
        // Reports `CANCELLING` rather than `COMPLETED`. The finished return is recorded through
        // `operation.returned()`.
        return JobState.CANCELLING
    }

    private fun transferState(result: TransformResult) = when (result) {
        TransformResult.WAITING_TRANSFER -> JobState.WAITING_TRANSFER
        TransformResult.WAITING_RESOURCE -> JobState.WAITING_RESOURCE
        TransformResult.WAITING_OUTPUT_SPACE -> JobState.WAITING_OUTPUT_SPACE
        // Callers invoke this only after seeing a non-committed result.
        TransformResult.COMMITTED -> error("Committed transfer is not waiting")
    }

    private fun problem(operation: ExternalOperation, message: String): JobState {
        operation.problem(message)
        // Every ticket, slot or recipe mismatch ends in `RECOVERY_REQUIRED` with the message
        // attached to the operation.
        return JobState.RECOVERY_REQUIRED
    }

    private fun waitingForTransfer(operation: ExternalOperation): JobState {
        operation.problem("Physical transfer budget exhausted for this tick")
        // An exhausted budget is reported as `WAITING_MACHINE` with a message, so the operation is
        // retried on a later tick.
        return JobState.WAITING_MACHINE
    }
}
