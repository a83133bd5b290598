/*
 * Moves resources from the connected production inventory into a native machine's supply port for
 * an external operation, one delivery per advance call. Each call checks that the machine is
 * ready, asks the port what it wants, shrinks each option to what the inventory holds, and keeps
 * the first option the port accepts in full in a simulated insert. The inventory withdrawal is
 * prepared first. The real insertion and the commit then run together inside a boundary execution
 * for the machine's participant. The missing and delivered callbacks report the outcome, and
 * delivered also fires when the port asks for nothing.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.NexusPhysicalResourceMachine
import dev.caltalin.api.platform.NexusPhysicalSupplies
import dev.caltalin.api.platform.NexusPhysicalSupplyOptions
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.domain.resource.TransformResult
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.WorldBoundaryService

internal class PhysicalSupplyTransfer(
    private val inventory: ConnectedProductionInventory,
    private val participant: (NativePhysicalMachine) -> BoundaryParticipant,
    private val missing: (ExternalOperation, List<ResourceStack>) -> Unit = { _, _ -> },
    private val delivered: (ExternalOperation) -> Unit = {},
) {
    fun advance(machine: NativePhysicalMachine, operation: ExternalOperation) {
        // Cancelling operations are never supplied further.
        if (operation.cancelling) return
        // A ticket marks an operation that already holds supplies, so the idle and empty checks
        // below are skipped for it.
        val suppliedAlready = operation.ticket != null
        // A new operation only starts on an idle machine with empty input and output.
        if (!suppliedAlready) {
            if (machine.hasOperation()) return
            // When the port handles the recipe's capability as resources, readiness is judged on
            // its resource contents; otherwise it is judged on the item input and output slots.
            val supplies = machine.port as? NexusPhysicalResourceMachine
            if (supplies != null && operation.recipe.capability in supplies.resourceCapabilities) {
                val contents = supplies.resources()
                if (!supplies.isIdle() || contents.inputs.isNotEmpty() || contents.outputs.isNotEmpty()) return
            } else {
                if (!machine.itemPort.input().isEmpty || !machine.itemPort.output().isEmpty) return
            }
        }
        val source = machine.port as? NexusPhysicalSupplies ?: return
        val options = if (source is NexusPhysicalSupplyOptions) {
            val requested = source.requestedSupplies(operation.recipe.id, operation.recipe.inputs)
            // A port that offers more than 32 alternatives fails here with
            // IllegalArgumentException.
            require(requested.size <= 32)
            requested
        } else {
            listOfNotNull(source.requestedSupply(operation.recipe.id, operation.recipe.inputs))
        }
        // An empty request means the port needs nothing, so the operation counts as delivered with
        // nothing moved.
        if (options.isEmpty()) {
            delivered(operation)
            return
        }
        // Example: an option for 64 with 40 available becomes a stack of 40, and with none
        // available it is dropped. If no shrunk stack fits whole, missing receives the original
        // options.
        val requested = options.asSequence()
            .mapNotNull { requested ->
                val delivered = minOf(requested.amount, inventory.available(requested.key))
                if (delivered <= 0L) null else ResourceStack(requested.key, delivered)
            }
            .firstOrNull { source.insertSupply(it, simulate = true) == it.amount }
            ?: run {
                missing(operation, options)
                return
            }
        val boundaries = machine.level.server.overworld()
            .getData(NexusAttachments.boundaries)
        // Nothing is withdrawn on this call when no physical transfer is available.
        if (!boundaries.physicalTransferAvailable()) return

        val prepared = inventory.prepareSupply(requested)
        if (prepared.result != TransformResult.COMMITTED) return
        if (!boundaries.claimPhysicalTransfer()) return
        boundaries.execute(participant(machine)) {
            // The real insertion must match the simulation exactly. The commit follows only after
            // it, so the withdrawal and the machine's receipt happen together.
            check(source.insertSupply(requested, simulate = false) == requested.amount) {
                "Native supply delivery disagreed with its simulation"
            }
            prepared.commit()
            machine.entity.setChanged()
        }
        delivered(operation)
    }
}
