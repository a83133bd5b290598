/*
 * Presents fixed lists of item and fluid slots as one keyed resource collection, with the two
 * codecs converting between slot contents and keys. contents builds a summed snapshot, extract
 * returns it and may clear every slot, and insert fills empty slots by position. insert checks the
 * whole batch before writing, so simulated and real calls agree for the same slot state.
 */
package dev.caltalin.integration.modernindustrialization

import aztech.modern_industrialization.inventory.ConfigurableFluidStack
import aztech.modern_industrialization.inventory.ConfigurableItemStack
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId

import net.minecraft.core.HolderLookup

/** Adapts MI's configurable storage slots to codec-based resource keys. */
class ModernResourceSlots(
    private val itemSlots: List<ConfigurableItemStack>,
    private val fluidSlots: List<ConfigurableFluidStack>,
    registries: HolderLookup.Provider,
) {
    /**
     * Built once, these codecs turn stacks into keys and keys back into unit stacks.
     */
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)

    /**
     * Slots holding the same resource merge into one summed entry; addExact throws
     * ArithmeticException instead of wrapping on Long overflow.
     */
    fun contents(): Map<ResourceKey, Long> = buildMap {
        itemSlots.filterNot(ConfigurableItemStack::isEmpty).forEach { slot ->
            merge(items.key(slot.toStack()), slot.amount, Math::addExact)
        }
        fluidSlots.filterNot(ConfigurableFluidStack::isEmpty).forEach { slot ->
            // A unit stack identifies the fluid; the amount comes from the slot.
            merge(fluids.key(slot.variant.toStack(1)), slot.amount, Math::addExact)
        }
    }

    /**
     * The snapshot is taken before emptying, so the map reports what was removed.
     */
    fun extract(simulate: Boolean): Map<ResourceKey, Long> = contents().also {
        if (!simulate) {
            itemSlots.forEach(ConfigurableItemStack::empty)
            fluidSlots.forEach(ConfigurableFluidStack::empty)
        }
    }

    fun insert(values: List<ResourceStack>, simulate: Boolean): Boolean {
        // One amount above Int.MAX_VALUE or one key of another type rejects the whole batch.
        if (values.any { !(it.amount <= Int.MAX_VALUE && it.key.type in setOf(ResourceTypeId.ITEM, ResourceTypeId.FLUID)) }) {
            return false
        }
        // Check every target slot before mutating so a rejected insert changes nothing.
        val item = values.filter { it.key.type == ResourceTypeId.ITEM }
        val fluid = values.filter { it.key.type == ResourceTypeId.FLUID }
        // Values go to slots by position within their type, so three item values with two item
        // slots fail here.
        if (item.size > itemSlots.size || fluid.size > fluidSlots.size) return false
        val itemKeys = item.map { ItemVariant.of(items.stack(it.key, 1)) }
        val fluidKeys = fluid.map { FluidVariant.of(fluids.stack(it.key, 1)) }
        // Each target slot must be empty, open to pipes, allowed by its lock and big enough for
        // the full amount.
        val compatibleItems = item.indices.all { index ->
            val slot = itemSlots[index]
            slot.isEmpty && slot.canPipesInsert() && slot.isResourceAllowedByLock(itemKeys[index]) &&
                item[index].amount <= slot.getTotalCapacityFor(itemKeys[index].item)
        }
        if (!compatibleItems) return false
        val compatibleFluids = fluid.indices.all { index ->
            val slot = fluidSlots[index]
            slot.isEmpty && slot.canPipesInsert() && slot.isResourceAllowedByLock(fluidKeys[index]) &&
                fluid[index].amount <= slot.capacity
        }
        if (!compatibleFluids) return false
        if (!simulate) {
            // Slots past the batch size stay untouched.
            item.indices.forEach { index ->
                itemSlots[index].key = itemKeys[index]
                itemSlots[index].amount = item[index].amount
            }
            fluid.indices.forEach { index ->
                fluidSlots[index].key = fluidKeys[index]
                fluidSlots[index].amount = fluid[index].amount
            }
        }
        return true
    }
}
