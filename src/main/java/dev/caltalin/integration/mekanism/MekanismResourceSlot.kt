/*
 * Adapts Mekanism item slots, fluid tanks and chemical tanks to one interface that reads, inserts
 * and extracts ResourceStack values. Each factory converts between the shared key-and-amount form
 * and the Mekanism stack type, through a codec or MekanismChemicalResource. Every call uses
 * internal automation, and Action.SIMULATE when simulate is true. Insert returns the accepted
 * amount and returns 0 for any stack the adapter cannot take. The totals helper folds a list of
 * slots into per-key sums.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import mekanism.api.Action
import mekanism.api.AutomationType
import mekanism.api.chemical.IChemicalTank
import mekanism.api.fluid.IExtendedFluidTank
import mekanism.api.inventory.IInventorySlot

internal interface MekanismResourceSlot {
    fun contents(): ResourceStack?
    fun insert(stack: ResourceStack, simulate: Boolean): Long
    /**
     * Returns null when nothing comes out, never an empty stack.
     */
    fun extract(simulate: Boolean): ResourceStack?

    companion object {
        // Maps the simulate flag to a Mekanism Action: true only reports the outcome, while false
        // changes the slot.
        fun action(simulate: Boolean) = if (simulate) Action.SIMULATE else Action.EXECUTE

        fun item(slot: IInventorySlot, codec: ItemResourceCodec) = object : MekanismResourceSlot {
            override fun contents() = slot.stack.takeUnless { it.isEmpty }
                ?.let { ResourceStack(codec.key(it), it.count.toLong()) }
            override fun insert(stack: ResourceStack, simulate: Boolean) = if (
                stack.key.type == ResourceTypeId.ITEM &&
                stack.amount <= Int.MAX_VALUE &&
                codec.transferable(stack.key)
            ) {
                // The result is the amount accepted: insertItem hands back the remainder, so
                // offering 64 with 16 left over returns 48. The Int.MAX_VALUE bound comes first
                // because the count is converted with toInt, and a larger amount would be cut
                // short.
                stack.amount - slot.insertItem(codec.stack(stack.key, stack.amount.toInt()), action(simulate), AutomationType.INTERNAL).count
            } else {
                0L
            }
            // Asks for the slot's whole current count and turns an empty result into null.
            override fun extract(simulate: Boolean) =
                slot.extractItem(slot.count, action(simulate), AutomationType.INTERNAL)
                    .takeUnless { it.isEmpty }
                    ?.let { ResourceStack(codec.key(it), it.count.toLong()) }
        }

        fun fluid(tank: IExtendedFluidTank, codec: FluidResourceCodec) = object : MekanismResourceSlot {
            override fun contents() = tank.fluid.takeUnless { it.isEmpty }
                ?.let { ResourceStack(codec.key(it), it.amount.toLong()) }
            override fun insert(stack: ResourceStack, simulate: Boolean) = if (
                stack.key.type == ResourceTypeId.FLUID &&
                stack.amount <= Int.MAX_VALUE &&
                codec.transferable(stack.key)
            ) {
                // Same remainder arithmetic as for items, in tank units: offering 1000 with 250
                // left over returns 750.
                stack.amount - tank.insert(codec.stack(stack.key, stack.amount.toInt()), action(simulate), AutomationType.INTERNAL).amount
            } else {
                0L
            }
            override fun extract(simulate: Boolean) =
                tank.extract(tank.fluidAmount, action(simulate), AutomationType.INTERNAL)
                    .takeUnless { it.isEmpty }
                    ?.let { ResourceStack(codec.key(it), it.amount.toLong()) }
        }

        fun chemical(tank: IChemicalTank) = object : MekanismResourceSlot {
            override fun contents() = tank.stack.takeUnless { it.isEmpty() }?.let { ResourceStack(MekanismChemicalResource.key(it), it.amount) }
            // Chemical amounts stay Long all the way through, so no Int bound check is needed
            // here.
            override fun insert(stack: ResourceStack, simulate: Boolean) = if (
                stack.key.type == MekanismChemicalResource.id &&
                MekanismChemicalResource.accepts(stack.key)
            ) {
                stack.amount - tank.insert(MekanismChemicalResource.stack(stack.key, stack.amount), action(simulate), AutomationType.INTERNAL).amount
            } else {
                0L
            }
            override fun extract(simulate: Boolean) =
                tank.extract(tank.stored, action(simulate), AutomationType.INTERNAL)
                    .takeUnless { it.isEmpty() }
                    ?.let { ResourceStack(MekanismChemicalResource.key(it), it.amount) }
        }

        // Sums amounts per resource key, either from current contents or by extracting everything.
        fun totals(slots: List<MekanismResourceSlot>, extract: Boolean = false, simulate: Boolean = true): Map<ResourceKey, Long> {
            // A linked map keeps keys in the order each one first appears across the slots.
            val result = linkedMapOf<ResourceKey, Long>()
            slots.forEach { slot ->
                val stack = if (extract) slot.extract(simulate) else slot.contents()
                if (stack != null) {
                    // addExact throws ArithmeticException on Long overflow instead of wrapping.
                    // Equal keys from different slots are merged, for example 30 plus 20 gives 50.
                    result[stack.key] = Math.addExact(result.getOrDefault(stack.key, 0L), stack.amount)
                }
            }
            return result
        }
    }
}
