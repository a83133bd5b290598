/*
 * Adapts an item handler attached to a block entity to the resource storage interface, converting
 * between item stacks and resource keys through the codec. Reads walk every slot and total counts
 * per key. Insert and extract spread one request over the slots in index order and return the
 * amount actually moved. Each answer from the handler is checked against the slot limit and the
 * requested key, and a mismatch throws instead of being accepted.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.items.IItemHandler

internal class CertifiedItemStorage(
    override val entity: BlockEntity,
    private val handler: IItemHandler,
    private val codec: ItemResourceCodec
) : NexusResourceStorage {
    override val resourceType: ResourceTypeId =
        ResourceTypeId.ITEM
    override val identity: Any =
        handler

    /**
     * Sums the limit of every slot, and a negative limit throws; for example, 27 slots with a
     * limit of 64 each give 1728.
     */
    override fun capacity(): Long = slots().sumOf { handler.getSlotLimit(it).also { limit ->
        require(limit >= 0)
    }.toLong() }

    override fun contents(): Map<ResourceKey, Long> = snapshot(simulateExtraction = false)

    fun extractableContents(): Map<ResourceKey, Long> = snapshot(simulateExtraction = true)

    private fun snapshot(simulateExtraction: Boolean): Map<ResourceKey, Long> {
        // A linked map keeps the keys in the order of the slot where each first appears.
        val totals = linkedMapOf<ResourceKey, Long>()
        slots().forEach { slot ->
            val stack = handler.getStackInSlot(slot)
            if (!stack.isEmpty) {
                // An empty stack is skipped above, so a count outside 1 to the slot limit throws
                // here.
                require(stack.count > 0 && stack.count <= handler.getSlotLimit(slot)) {
                    "Item storage exceeds its declared slot capacity"
                }
                val key = codec.key(stack)
                require(codec.transferable(key)) { "Item storage contains an oversized resource identity" }
                if (simulateExtraction) {
                    // A simulated single-item extraction tells whether the slot can be emptied at all
                    val probe = handler.extractItem(slot, 1, true)
                    check(probe.count in 0..1 && (probe.isEmpty || codec.key(probe) == key)) {
                        "Item storage simulation extracted a different resource"
                    }
                    // The whole stack counts when a one-item probe succeeds, so a slot holding 40
                    // adds 40.
                    if (!probe.isEmpty) totals.addExact(key, stack.count.toLong())
                } else {
                    totals.addExact(key, stack.count.toLong())
                }
            }
        }
        return totals
    }

    override fun insert(request: ResourceStack, simulate: Boolean): Long {
        if (request.key.type != resourceType || !codec.transferable(request.key)) return 0
        val prototype = codec.stack(request.key)
        var remaining = request.amount
        slots().forEach { slot ->
            if (remaining == 0L) return@forEach
            // Each slot is offered at most one full stack: a request for 100 of an item stacking
            // to 64 offers 64 to slot 0, and if all are accepted, 36 to slot 1.
            val offered = minOf(remaining, prototype.maxStackSize.toLong()).toInt()
            val remainder = handler.insertItem(slot, prototype.copyWithCount(offered), simulate)
            check(remainder.count in 0..offered && (remainder.isEmpty || codec.key(remainder) == request.key)) {
                "Item storage changed the offered resource"
            }
            // The amount accepted is what was offered minus what came back.
            remaining -= offered.toLong() - remainder.count
        }
        // Returns the amount moved, which is less than requested once the slots stop accepting.
        return request.amount - remaining
    }

    override fun extract(request: ResourceStack, simulate: Boolean): Long {
        // A key of another type or one the codec rejects moves nothing.
        if (request.key.type != resourceType || !codec.transferable(request.key)) return 0
        var remaining = request.amount
        slots().forEach { slot ->
            if (remaining == 0L) return@forEach
            val current = handler.getStackInSlot(slot)
            if (current.isEmpty || codec.key(current) != request.key) return@forEach
            // Takes no more than this slot holds or the request still needs.
            val amount = minOf(remaining, current.count.toLong()).toInt()
            val extracted = handler.extractItem(slot, amount, simulate)
            check(extracted.count in 0..amount && (extracted.isEmpty || codec.key(extracted) == request.key)) {
                "Item storage extracted a different resource"
            }
            remaining -= extracted.count
        }
        return request.amount - remaining
    }

    /**
     * A slot count outside 0 to 1024 throws, and zero slots give an empty range.
     */
    private fun slots(): IntRange = handler.slots.let { count ->
        require(count in 0..1024) { "Item storage slot count exceeds the supported bound" }
        0 until count
    }
}
