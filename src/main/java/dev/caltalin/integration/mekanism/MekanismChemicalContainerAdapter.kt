/*
 * Turns a single Mekanism chemical tank item into a resource container that can be read, filled
 * and drained. resolve screens the stack, and only when every check passes does it wrap the item's
 * chemical capability and its sole tank in a Port. emptyContainer offers a basic chemical tank for
 * chemical keys. Port reads contents through the handler but inserts and extracts only through the
 * dedicated tank, turning the simulate flag into a Mekanism Action.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.chemical.IChemicalHandler
import mekanism.api.chemical.IChemicalTank
import mekanism.api.chemical.IMekanismChemicalHandler
import mekanism.common.capabilities.Capabilities
import mekanism.common.item.block.ItemBlockChemicalTank
import mekanism.common.registries.MekanismBlocks
import mekanism.common.tier.ChemicalTankTier
import net.minecraft.world.item.ItemStack

/**
 * Adapts single, non-creative Mekanism chemical tanks that hold no radioactive chemicals.
 */
object MekanismChemicalContainerAdapter : NexusResourceContainerAdapter {

    override fun resolve(container: ItemStack): NexusResourceContainer? {
        val item = container.item as? ItemBlockChemicalTank ?: return null
        // The exact class comparison rejects subclasses of ItemBlockChemicalTank, and any count
        // other than one is turned away.
        if (item.javaClass != ItemBlockChemicalTank::class.java ||
            item.tier == ChemicalTankTier.CREATIVE ||
            container.count != 1
        ) {
            return null
        }
        val source = container.getCapability(Capabilities.CHEMICAL.item())
            ?: return null
        // Empty tanks are skipped before their chemical is read; one radioactive tank rejects the
        // whole item.
        val isRadioactiveStorage = (0 until source.chemicalTanks).any { tank ->
            !source.getChemicalInTank(tank).isEmpty && source.getChemicalInTank(tank).chemical.isRadioactive
        }
        if (isRadioactiveStorage) return null
        val mekanismSource = source as? IMekanismChemicalHandler ?: return null
        // The handler must list exactly one tank; a null list or two or more tanks gives null.
        val dedicated = mekanismSource.getChemicalTanks(null)?.singleOrNull() ?: return null
        return Port(container, source, dedicated)
    }

    /**
     * Only keys MekanismChemicalResource accepts get a basic tank; every other key gets
     * ItemStack.EMPTY.
     */
    override fun emptyContainer(resource: ResourceKey): ItemStack =
        if (MekanismChemicalResource.accepts(resource))
            ItemStack(MekanismBlocks.BASIC_CHEMICAL_TANK)
        else
            ItemStack.EMPTY

    private class Port(
        override val container: ItemStack,
        private val handler: IChemicalHandler,
        private val tank: IChemicalTank,
    ) : NexusResourceContainer {
        override val resourceType: ResourceTypeId
            get() = MekanismChemicalResource.id

        /**
         * Amounts are summed per key, so several tanks of one chemical merge into one entry, and
         * addExact throws ArithmeticException instead of wrapping on Long overflow.
         */
        override fun contents(): Map<ResourceKey, Long> = buildMap {
            // Reject handlers reporting no tanks or an implausibly large tank count
            require(handler.chemicalTanks in 1..1024)
            for (index in 0 until handler.chemicalTanks) {
                val stack = handler.getChemicalInTank(index)
                if (!stack.isEmpty) {
                    val key = MekanismChemicalResource.key(stack)
                    this[key] = Math.addExact(getOrDefault(key, 0L), stack.amount)
                }
            }
        }

        override fun insert(request: ResourceStack, simulate: Boolean): Long {
            if (!MekanismChemicalResource.accepts(request.key)) return 0L
            val offered = MekanismChemicalResource.stack(request.key, request.amount)
            val remainder = tank.insert(offered, simulate.action(), AutomationType.MANUAL)
            // The accepted amount is the request minus what the tank refused: a request of 1000
            // with a remainder of 250 returns 750.
            return request.amount - remainder.amount
        }

        override fun extract(request: ResourceStack, simulate: Boolean): Long {
            if (!MekanismChemicalResource.accepts(request.key)) return 0L
            val existing = if (tank.isEmpty) null else tank.stack
            // An empty tank, or one holding a different chemical, returns 0 without calling
            // extract.
            if (existing == null || MekanismChemicalResource.key(existing) != request.key) return 0L
            val extracted = tank.extract(request.amount, simulate.action(), AutomationType.MANUAL)
            // Throws IllegalStateException if the tank hands back a chemical other than the one
            // requested.
            check(extracted.isEmpty || MekanismChemicalResource.key(extracted) == request.key)
            return extracted.amount
        }

        private fun Boolean.action(): Action = if (this) Action.SIMULATE else Action.EXECUTE
    }
}
