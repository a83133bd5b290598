/*
 * Adapts a slot-indexed item handler, given as read, insert and extract functions, to
 * resource-keyed totals. `insert` places value i into slot i and is all-or-nothing: it simulates
 * every slot before inserting any for real. Every result is summed per key, with empty stacks
 * ignored.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack

import net.minecraft.world.item.ItemStack

class PhysicalItemSlots(
    private val codec: ItemResourceCodec,
    val size: Int,
    private val read: (Int) -> ItemStack,
    private val insert: (Int, ItemStack, Boolean) -> ItemStack,
    private val extract: (Int, Int, Boolean) -> ItemStack,
) {
    fun contents(): Map<ResourceKey, Long> = totals((0 until size).map(read))

    /**
     * Requests each slot's full current count. The result is whatever the handler actually gave
     * up, not what was read.
     */
    fun extract(simulate: Boolean): Map<ResourceKey, Long> =
        totals((0 until size).map { slot -> extract(slot, read(slot).count, simulate) })

    fun insert(values: List<ResourceStack>, simulate: Boolean): Map<ResourceKey, Long> {
        // Returns an empty map when there are more values than slots or an amount does not fit an
        // item count.
        if (values.size > size || values.any { it.amount > Int.MAX_VALUE }) return emptyMap()
        val stacks = values.map { codec.stack(it.key, it.amount.toInt()) }
        for (index in stacks.indices) {
            if (!insert(index, stacks[index].copy(), true).isEmpty) return emptyMap()
        }
        // Throws if a real insert leaves a remainder after its simulation accepted the whole
        // stack.
        if (!simulate) for (index in stacks.indices) check(insert(index, stacks[index].copy(), false).isEmpty)
        return totals(stacks)
    }

    /**
     * Slots holding the same item merge. For example, 16 and 32 of A give {A: 48}. `addExact`
     * throws on `Long` overflow.
     */
    private fun totals(stacks: List<ItemStack>) =
        buildMap<ResourceKey, Long> {
            stacks.filterNot(ItemStack::isEmpty).forEach { stack ->
                merge(codec.key(stack), stack.count.toLong(), Math::addExact)
            }
        }
}
