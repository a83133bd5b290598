/*
 * Exposes a single Mekanism fluid tank item stack as a fluid NexusResourceContainer. resolve
 * screens the stack. If it qualifies, resolve wraps the stack's only tank with a
 * FluidResourceCodec built from the running server's registries. Port then converts resource keys
 * and long amounts into Mekanism fluid stacks and int amounts for the tank's insert and extract
 * calls.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId

import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.fluid.IExtendedFluidTank
import mekanism.api.fluid.IMekanismFluidHandler
import mekanism.common.item.block.machine.ItemBlockFluidTank
import mekanism.common.tier.FluidTankTier

import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.server.ServerLifecycleHooks

object MekanismFluidContainerAdapter : NexusResourceContainerAdapter {
    override fun resolve(container: ItemStack): NexusResourceContainer? {
        val block = container.item as? ItemBlockFluidTank ?: return null
        // Only the exact ItemBlockFluidTank class passes, not subclasses. Creative-tier tanks and
        // stacks whose count is not one are refused, so the wrapped tank belongs to one item.
        if (block::class != ItemBlockFluidTank::class || block.tier == FluidTankTier.CREATIVE || container.count != 1) return null
        val handler = container.getCapability(Capabilities.FluidHandler.ITEM) as? IMekanismFluidHandler ?: return null
        // singleOrNull gives null when the handler reports zero or several tanks, so only
        // single-tank handlers are wrapped.
        val tank = handler.getFluidTanks(null).singleOrNull() as? IExtendedFluidTank ?: return null
        // Without a running server there are no registries for the codec, so resolve returns null.
        return Port(container, tank, FluidResourceCodec(ServerLifecycleHooks.getCurrentServer()?.registryAccess() ?: return null))
    }

    override fun emptyContainer(resource: ResourceKey): ItemStack = super.emptyContainer(resource)

    private class Port(
        override val container: ItemStack,
        private val tank: IExtendedFluidTank,
        private val codec: FluidResourceCodec,
    ) : NexusResourceContainer {
        override val resourceType: ResourceTypeId = ResourceTypeId.FLUID

        override fun contents(): Map<ResourceKey, Long> = if (tank.isEmpty) emptyMap() else mapOf(codec.key(tank.fluid) to tank.fluidAmount.toLong())

        override fun insert(request: ResourceStack, simulate: Boolean): Long {
            if (!codec.transferable(request.key)) return 0
            // Tank amounts are ints, so larger requests are clamped; for example, 5,000,000,000 is
            // sent as 2,147,483,647.
            val requested = request.amount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            // tank.insert returns the remainder it could not take, so accepted equals requested
            // minus remainder; 1,000 requested with 400 left over reports 600.
            return (requested - tank.insert(codec.stack(request.key, requested), action(simulate), AutomationType.MANUAL).amount).toLong()
        }

        override fun extract(request: ResourceStack, simulate: Boolean): Long {
            // Extraction takes only an amount, so the tank's current fluid must match the
            // requested key before anything is drawn.
            if (tank.isEmpty || codec.key(tank.fluid) != request.key) return 0
            val extracted = tank.extract(request.amount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(), action(simulate), AutomationType.MANUAL)
            // check throws IllegalStateException if the tank hands back a different fluid than the
            // one requested.
            check(extracted.isEmpty || codec.key(extracted) == request.key)
            return extracted.amount.toLong()
        }

        private fun action(simulate: Boolean): Action = if (simulate) Action.SIMULATE else Action.EXECUTE
    }
}
