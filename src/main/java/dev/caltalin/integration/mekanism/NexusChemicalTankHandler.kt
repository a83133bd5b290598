/*
 * Presents a Nexus tank block entity as a one-tank Mekanism chemical handler. Reads show the
 * stored resource only when MekanismChemicalResource accepts its key. Inserts and extracts go to
 * the entity's own methods with the action's simulate flag, and register attaches the handler to
 * gas tanks alone.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.tank.NexusTankBlockEntity
import dev.caltalin.infrastructure.tank.TankKind
import mekanism.api.Action
import mekanism.api.chemical.ChemicalStack
import mekanism.api.chemical.IChemicalHandler
import mekanism.common.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent

class NexusChemicalTankHandler(private val owner: NexusTankBlockEntity) : IChemicalHandler {

    override fun getChemicalTanks(): Int = 1

    override fun getChemicalTankCapacity(tank: Int): Long = if (tank == 0) 10_000 else 0

    override fun getChemicalInTank(tank: Int): ChemicalStack = owner.stored
        ?.takeIf { tank == 0 && MekanismChemicalResource.accepts(it.key) }
        ?.let { MekanismChemicalResource.stack(it.key, it.amount) }
        ?: ChemicalStack.EMPTY

    /**
     * insertChemical relies on this check to hand back empty or radioactive stacks untouched.
     */
    override fun isValid(tank: Int, stack: ChemicalStack): Boolean = tank == 0 &&
        !stack.isEmpty &&
        !stack.chemical.isRadioactive()

    override fun setChemicalInTank(tank: Int, stack: ChemicalStack) {
        // Contents can only change through insertChemical and extractChemical.
        throw UnsupportedOperationException("Nexus tank contents require insert/extract operations")
    }

    override fun insertChemical(tank: Int, stack: ChemicalStack, action: Action): ChemicalStack {
        if (!isValid(tank, stack)) return stack.copy()
        val inserted = owner.insert(
            ResourceStack(MekanismChemicalResource.key(stack), stack.amount),
            action.simulate(),
        )
        // owner.insert returns the amount accepted, and the rest is returned, so offering 1,000 of
        // which 400 fit gives back 600.
        return if (inserted == stack.amount) {
            ChemicalStack.EMPTY
        } else {
            stack.copyWithAmount(stack.amount - inserted)
        }
    }

    override fun extractChemical(tank: Int, amount: Long, action: Action): ChemicalStack {
        val stored = owner.stored
        // Extraction always draws whatever the tank stores; other tanks, non-positive amounts, an
        // empty tank or an unaccepted key give an empty stack.
        if (tank != 0 || amount <= 0L || stored == null || !MekanismChemicalResource.accepts(stored.key)) {
            return ChemicalStack.EMPTY
        }
        val extracted = owner.extract(ResourceStack(stored.key, amount), action.simulate())
        return if (extracted == 0L) ChemicalStack.EMPTY else MekanismChemicalResource.stack(stored.key, extracted)
    }

    companion object {
        fun register(event: RegisterCapabilitiesEvent) {
            event.registerBlockEntity(
                Capabilities.CHEMICAL.block(),
                NexusBlockEntities.tank.get(),
            ) { owner, _ ->
                owner.takeIf { it.kind == TankKind.GAS }?.let(::NexusChemicalTankHandler)
            }
        }
    }
}
