/*
 * Adapts a block entity's core storage records to NeoForge's IFluidHandler so that fluids can be
 * filled into and drained from it. Each handler call gets a FluidView snapshot, built with
 * AggregatedStorage from the owner's records and cached until those records or their ledger
 * revisions change. Fill and drain prepare a transaction on a new AggregatedStorage over the
 * snapshot's records, and commit it only when the action executes, so simulated calls leave
 * storage untouched. The companion registers the handler for the server block entity type.
 */
package dev.caltalin.infrastructure.fluid

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/** Exposes core storage as a fill/drain IFluidHandler. Tanks enumerate per stored fluid, plus one for free space. */
class StorageFluidCapability(private val core: StorageOwner) : IFluidHandler {

    /**
     * The `!!` throws if the owner has no level yet, so every method that reaches the codec needs
     * a loaded level.
     */
    private fun codec(): FluidResourceCodec = FluidResourceCodec(core.resourceLevel!!.registryAccess())

    /**
     * Returns null when the records offer no fluid capacity, which makes the handler report zero
     * tanks. The cache is reused only while the record list is equal and every ledger revision
     * matches, so any ledger change forces a rebuild.
     */
    private fun view(): FluidView? {
        val records = core.storageRecords()
        val revisions = records.map { it.ledger.revision }
        val cached = cached
        if (cached != null && cached.records == records && cached.revisions == revisions) return cached

        val aggregate = AggregatedStorage(records)
        val fluidCapacity = aggregate.capacity(ResourceTypeId.FLUID)
        if (fluidCapacity == 0L) return null
        val stored = aggregate.stored().filterKeys { it.type == ResourceTypeId.FLUID }
        // Sorting by id, then by components, keeps tank indices stable between calls for the same
        // contents.
        val keys = stored.keys.sortedWith(compareBy<ResourceKey> { it.id }.thenBy { it.components })
        val available = aggregate.available().filterKeys { it.type == ResourceTypeId.FLUID }
        // Free space is capacity minus total stored, and addExact throws on overflow; for example,
        // capacity 10000 with 3000 and 2000 stored gives 5000 free.
        return FluidView(records, revisions, keys, stored, available, fluidCapacity - stored.values.fold(0L) { a, b -> Math.addExact(a, b) })
            .also { this.cached = it }
    }

    private var cached: FluidView? = null

    override fun getTanks(): Int {
        val view = view()
        // The extra tank at index keys.size stands for free space.
        return if (view == null) 0 else view.keys.size + 1
    }

    override fun getFluidInTank(tank: Int): FluidStack {
        val view = view() ?: return FluidStack.EMPTY
        val key = view.keys.getOrNull(tank) ?: return FluidStack.EMPTY
        // Stored amounts above Int.MAX_VALUE are reported clamped.
        return codec().stack(key, view.stored.getValue(key).bounded())
    }

    override fun getTankCapacity(tank: Int): Int {
        val view = view() ?: return 0
        // Index keys.size is allowed here: it is the free-space tank, whose capacity is only the
        // free amount.
        if (tank !in 0..view.keys.size) return 0
        val stored = view.keys.getOrNull(tank)?.let { view.stored.getValue(it) } ?: 0L
        // A fluid tank's capacity is its stored amount plus the shared free space; 3000 stored
        // with 5000 free reports 8000.
        return (view.free + stored).bounded()
    }

    /**
     * Reading `tanks` calls view() again, after which the codec is built twice.
     */
    override fun isFluidValid(tank: Int, stack: FluidStack): Boolean =
        tank in 0 until tanks && !stack.isEmpty && codec().transferable(codec().key(stack))

    override fun fill(resource: FluidStack, action: IFluidHandler.FluidAction): Int {
        if (resource.isEmpty) return 0
        val sourceView = view() ?: return 0
        val key = codec().key(resource)
        if (!codec().transferable(key)) return 0
        // The tank index is ignored, and the transaction decides how much of the amount is
        // accepted.
        val transaction = AggregatedStorage(sourceView.records).prepareInsertion(ResourceStack(key, resource.amount.toLong()))
        if (action.execute()) transaction.commit()
        return transaction.amount.toInt()
    }

    override fun drain(resource: FluidStack, action: IFluidHandler.FluidAction): FluidStack {
        if (resource.isEmpty) return FluidStack.EMPTY
        view() ?: return FluidStack.EMPTY
        return drain(codec().key(resource), resource.amount, action)
    }

    override fun drain(maxDrain: Int, action: IFluidHandler.FluidAction): FluidStack {
        if (maxDrain <= 0) return FluidStack.EMPTY
        val sourceView = view() ?: return FluidStack.EMPTY
        // Picks the first fluid in sorted order that has a positive available amount.
        val key = sourceView.keys.firstOrNull { sourceView.available[it].orZero() > 0L } ?: return FluidStack.EMPTY
        return drain(key, maxDrain, action)
    }

    private fun drain(key: dev.caltalin.api.resource.ResourceKey, requested: Int, action: IFluidHandler.FluidAction): FluidStack {
        val sourceView = view() ?: return FluidStack.EMPTY
        // The request is clamped to the available amount, not to the stored amount.
        val amount = minOf(requested.toLong(), sourceView.available[key].orZero())
        if (amount <= 0L) return FluidStack.EMPTY
        val transaction = AggregatedStorage(sourceView.records).prepareExtraction(ResourceStack(key, amount))
        if (transaction.amount == 0L) return FluidStack.EMPTY
        if (action.execute()) transaction.commit()
        return codec().stack(key, transaction.amount.toInt())
    }

    private data class FluidView(
        val records: List<CoreRecord>,
        val revisions: List<Long>,
        val keys: List<ResourceKey>,
        val stored: Map<ResourceKey, Long>,
        val available: Map<ResourceKey, Long>,
        val free: Long,
    )

    private fun Long?.orZero(): Long = this ?: 0L
    private fun Long.bounded(): Int = minOf(this, Int.MAX_VALUE.toLong()).toInt()

    companion object {
        fun register(event: RegisterCapabilitiesEvent) {
            // The factory casts to ServerBlockEntity and returns its fluids handler.
            event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                NexusBlockEntities.server.get(),
            ) { core, _ -> (core as ServerBlockEntity).fluids as IFluidHandler }
        }
    }
}
