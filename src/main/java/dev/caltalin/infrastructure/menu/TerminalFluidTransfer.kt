/*
 * Moves fluid between one held item container and aggregated storage through the item's
 * fluid-handler capability. Deposits drain the item into storage and withdrawals fill it from
 * storage. Each works on a copy of the stack: it simulates first, then executes and checks that
 * the copy's tanks changed by exactly the transferred amount. Storage is committed only after that
 * check. Every failure returns the original stack with a short reason code.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.core.HolderLookup
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler

class TerminalFluidTransfer(registries: HolderLookup.Provider) {
    private val codec = FluidResourceCodec(registries)

    /**
     * Checks a copy of the stack, the same way the transfer methods obtain their handler.
     */
    fun supports(container: ItemStack): Boolean =
        container.copy().getCapability(Capabilities.FluidHandler.ITEM) != null

    fun deposit(container: ItemStack, storage: AggregatedStorage): ContainerTransferResult =
        deposit(container) { storage.prepareInsertion(it) }

    /**
     * The prepare callback reserves storage space and may accept less than was offered. The drain
     * is then re-simulated for that amount, and if the container would give a different amount,
     * space is reserved again for exactly that amount, so storage and container agree before
     * anything executes.
     */
    fun deposit(
        container: ItemStack,
        prepare: (ResourceStack) -> PreparedStorageTransfer?
    ): ContainerTransferResult {
        // Only single-item stacks are handled, since the returned stack replaces the input.
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        val handler = container.copy().getCapability(Capabilities.FluidHandler.ITEM)
            ?: return ContainerTransferResult(container, "fluid_container")
        // Snapshot used later to verify that the drain removed exactly the reported amount; null
        // means the handler reported unusable contents.
        val before = contents(handler) ?: return ContainerTransferResult(container, "fluid_contract")
        // A simulated drain of everything shows which fluid the container can give and how much.
        val offered = handler.drain(Int.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE)
        if (offered.isEmpty) return ContainerTransferResult(container, "fluid_container")
        val key = codec.key(offered)
        if (!codec.transferable(key)) return ContainerTransferResult(container, "oversized_item")
        var prepared = prepare(ResourceStack(key, offered.amount.toLong()))
            ?: return ContainerTransferResult(container, "storage_full")
        if (prepared.amount == 0L) return ContainerTransferResult(container, "storage_full")
        // Zero was handled above, so this catches a negative reservation or one larger than the
        // offer.
        if (prepared.amount !in 1..offered.amount.toLong()) return ContainerTransferResult(container, "fluid_contract")
        // Re-simulating with the reserved amount catches containers that cannot drain part of
        // their contents: with 1000 offered and 750 reserved, such a container returns empty and
        // the deposit reports storage_full.
        val expected = handler.drain(
            codec.stack(key, prepared.amount.toInt()),
            IFluidHandler.FluidAction.SIMULATE
        )
        if (expected.isEmpty) return ContainerTransferResult(container, "storage_full")
        if (codec.key(expected) != key || expected.amount.toLong() !in 1..prepared.amount) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        // Example: 750 reserved but only 500 drainable, so space is reserved again for 500, and
        // the new reservation must match 500 exactly.
        if (expected.amount.toLong() != prepared.amount) {
            prepared = prepare(ResourceStack(key, expected.amount.toLong()))
                ?: return ContainerTransferResult(container, "storage_full")
            if (prepared.amount != expected.amount.toLong()) return ContainerTransferResult(container, "fluid_contract")
        }
        // A result that differs from the simulation in fluid, components or amount aborts before
        // storage is touched.
        val actual = handler.drain(expected.copy(), IFluidHandler.FluidAction.EXECUTE)
        if (!FluidStack.matches(expected, actual)) return ContainerTransferResult(container, "fluid_contract")
        // The handler's container is the stack after draining, which for some items is a different
        // item, such as an emptied bucket.
        val result = handler.container.copy()
        if (!conserves(before, result, key, -actual.amount.toLong())) return ContainerTransferResult(container, "fluid_contract")
        prepared.commit()
        return ContainerTransferResult(result, committedAmount = actual.amount.toLong())
    }

    fun accepted(container: ItemStack, key: ResourceKey, available: Long): Long {
        if (container.count != 1 || available <= 0L) return 0L
        val handler = container.copy().getCapability(Capabilities.FluidHandler.ITEM) ?: return 0L
        val offered = minOf(available, Int.MAX_VALUE.toLong()).toInt()
        val accepted = handler.fill(codec.stack(key, offered), IFluidHandler.FluidAction.SIMULATE)
        return accepted.takeIf { it in 0..offered }?.toLong() ?: 0L
    }

    /**
     * Gets the fill size from a simulation and prepares extraction for exactly that size. It then
     * executes the fill on a copy and commits storage only if the fill matched the prepared
     * extraction.
     */
    fun withdraw(container: ItemStack, key: ResourceKey, storage: AggregatedStorage): ContainerTransferResult {
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        val available = storage.available()[key] ?: return ContainerTransferResult(container, "fluid_unavailable")
        val amount = accepted(container, key, available)
        // When nothing is accepted, a fluid container reports fluid_unavailable and any other item
        // reports fluid_container.
        if (amount == 0L) return ContainerTransferResult(
            container,
            if (supports(container)) "fluid_unavailable" else "fluid_container"
        )
        val prepared = storage.prepareExtraction(ResourceStack(key, amount))
        // A partial extraction is not used; the caller gets transfer_wait instead.
        if (prepared.amount != amount) return ContainerTransferResult(container, "transfer_wait")
        val filled = prepareFill(container, key, amount)
        if (filled.error.isNotEmpty()) return ContainerTransferResult(container, filled.error)
        if (filled.amount != amount) return ContainerTransferResult(container, "fluid_contract")
        prepared.commit()
        return ContainerTransferResult(filled.container)
    }

    /**
     * Fills a copy of the container and returns the filled stack and amount without touching
     * storage, so the caller commits a matching extraction itself. Errors return the original
     * stack with amount 0. Amounts are capped at Int.MAX_VALUE because fluid stacks hold Int
     * amounts.
     */
    fun prepareFill(container: ItemStack, key: ResourceKey, available: Long): PreparedResourceContainer {
        if (container.count != 1) return PreparedResourceContainer(container, 0L, "single_container")
        if (available <= 0L) return PreparedResourceContainer(container, 0L, "fluid_unavailable")
        val handler = container.copy().getCapability(Capabilities.FluidHandler.ITEM)
            ?: return PreparedResourceContainer(container, 0L, "fluid_container")
        val before = contents(handler) ?: return PreparedResourceContainer(container, 0L, "fluid_contract")
        val simulated = handler.fill(
            codec.stack(key, minOf(available, Int.MAX_VALUE.toLong()).toInt()),
            IFluidHandler.FluidAction.SIMULATE
        )
        // The simulated fill must be positive and within available; for example, available 500
        // with a simulated fill of 1000 is rejected.
        if (simulated !in 1..available) return PreparedResourceContainer(container, 0L, "fluid_unavailable")
        val actual = handler.fill(codec.stack(key, simulated), IFluidHandler.FluidAction.EXECUTE)
        if (actual != simulated) return PreparedResourceContainer(container, 0L, "fluid_contract")
        val result = handler.container.copy()
        if (!conserves(before, result, key, actual.toLong())) return PreparedResourceContainer(container, 0L, "fluid_contract")
        return PreparedResourceContainer(result, actual.toLong())
    }

    /**
     * True only if the new tanks hold exactly the old contents plus delta of key. Example: before
     * {water: 1000} with delta -250 expects {water: 750}. An addExact failure counts as not
     * conserved, and a result item with no fluid handler is compared as empty.
     */
    private fun conserves(
        before: Map<ResourceKey, Long>,
        container: ItemStack,
        key: ResourceKey,
        delta: Long
    ): Boolean {
        val expected = before.toMutableMap()
        try {
            addExact(expected, key, delta)
        } catch (_: IllegalArgumentException) {
            return false
        } catch (_: ArithmeticException) {
            return false
        }
        val handler = container.getCapability(Capabilities.FluidHandler.ITEM)
        val after = if (handler == null) emptyMap() else contents(handler) ?: return false
        return expected == after
    }

    /**
     * Sums tanks by key, so two tanks holding the same fluid merge into one entry, and skips empty
     * tanks. Returns null for more than 1024 tanks, a negative amount, a fluid the codec won't
     * transfer, or an overflowing total.
     */
    private fun contents(handler: IFluidHandler): Map<ResourceKey, Long>? {
        if (handler.tanks !in 0..1024) return null
        val values = linkedMapOf<ResourceKey, Long>()
        for (tank in 0 until handler.tanks) {
            val stack = handler.getFluidInTank(tank)
            if (stack.amount < 0) return null
            if (stack.isEmpty) continue
            val key = codec.key(stack)
            if (!codec.transferable(key)) return null
            try {
                addExact(values, key, stack.amount.toLong())
            } catch (_: ArithmeticException) {
                return null
            }
        }
        return values
    }
}
