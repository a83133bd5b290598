/*
 * Moves resources between a single-item container stack and aggregated storage through a
 * NexusResourceContainer port resolved from a copy of that stack. Each operation first simulates
 * the change and checks that the simulation left the contents untouched. It then performs the
 * change and checks that the contents moved by exactly the requested amount. Only after these
 * checks does it commit the prepared storage side. Any failed check returns the caller's original
 * stack with an error code and commits nothing; a success returns a copy of the mutated stack.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.NexusResourceContainer
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.PreparedStorageTransfer
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import net.minecraft.world.item.ItemStack

internal class TerminalResourceTransfer {
    fun supports(container: ItemStack): Boolean = resolve(container) != null

    fun deposit(
        container: ItemStack,
        prepare: (ResourceStack) -> PreparedStorageTransfer?,
    ): ContainerTransferResult {
        val port = resolve(container)
            ?: return ContainerTransferResult(container, "resource_container_required")
        val before = contents(port)
        // Each call moves a single resource kind: the entry whose key id sorts first, so repeated
        // deposits drain kinds in a stable order.
        val source = before.entries.sortedBy { entry -> entry.key.id }.firstOrNull()
            ?: return ContainerTransferResult(container, "resource_container_required")
        // The prepare callback decides how much storage will take; null or zero is reported as
        // storage full.
        val prepared = prepare(ResourceStack(source.key, source.value))
            ?: return ContainerTransferResult(container, "storage_full")
        if (prepared.amount == 0L) return ContainerTransferResult(container, "storage_full")
        // Throws if prepare offers more than the container holds or a negative amount.
        require(prepared.amount in 1..source.value)
        val request = ResourceStack(source.key, prepared.amount)
        // A simulated extraction must report the full amount and leave the container untouched.
        val simulated = port.extract(request, true)
        if (simulated != request.amount || contents(port) != before) {
            return ContainerTransferResult(container, "resource_container_contract")
        }
        val extracted = port.extract(request, false)
        // A sign of -1 means the extracted key must drop by exactly request.amount in the
        // container.
        if (extracted != request.amount || !conserves(port, before, request, -1)) {
            return ContainerTransferResult(container, "resource_container_contract")
        }
        // Storage is committed only after the container side has been extracted and verified.
        prepared.commit()
        return ContainerTransferResult(
            container = port.container.copy(),
            committedAmount = request.amount,
        )
    }

    /**
     * Asks the container how much it would take by simulation only. It returns 0 for a
     * non-positive amount, an unresolvable stack or a resource type mismatch, and throws if the
     * simulation reports an out-of-range amount or changes the contents.
     */
    fun accepted(container: ItemStack, key: ResourceKey, available: Long): Long {
        if (available <= 0L) return 0L
        val port = resolve(container)
        if (port == null || port.resourceType != key.type) return 0L
        val before = contents(port)
        val simulated = port.insert(ResourceStack(key, available), true)
        require(simulated in 0..available && contents(port) == before)
        return simulated
    }

    fun withdraw(
        container: ItemStack,
        key: ResourceKey,
        storage: AggregatedStorage,
    ): ContainerTransferResult {
        // A key missing from storage counts as 0 available.
        val available = storage.available().getOrDefault(key, 0L)
        val accepted = accepted(container, key, available)
        if (accepted <= 0L) {
            return ContainerTransferResult(
                container,
                if (available == 0L) "resource_unavailable" else "resource_container_required",
            )
        }
        // Storage may prepare less than the container accepts; zero means nothing can be taken
        // yet.
        val prepared = storage.prepareExtraction(ResourceStack(key, accepted))
        if (prepared.amount == 0L) return ContainerTransferResult(container, "transfer_wait")
        val filled = prepareFill(container, key, prepared.amount)
        // The fill must take exactly the prepared amount, because committing storage for any other
        // amount would break conservation.
        if (filled.error.isNotEmpty() || filled.amount != prepared.amount) {
            return ContainerTransferResult(
                container = container,
                error = filled.error.ifEmpty { "resource_container_contract" },
            )
        }
        prepared.commit()
        return ContainerTransferResult(filled.container, committedAmount = filled.amount)
    }

    /**
     * Fills a copy of the container and returns it, but commits no storage; withdraw commits only
     * after this succeeds.
     */
    fun prepareFill(
        container: ItemStack,
        key: ResourceKey,
        available: Long,
    ): PreparedResourceContainer {
        val port = resolve(container)
        if (port == null || port.resourceType != key.type) {
            return PreparedResourceContainer(container, 0L, "resource_container_required")
        }
        if (available <= 0L) return PreparedResourceContainer(container, 0L, "resource_unavailable")
        val before = contents(port)
        val simulated = port.insert(ResourceStack(key, available), true)
        require(simulated in 0..available && contents(port) == before)
        if (simulated == 0L) return PreparedResourceContainer(container, 0L, "resource_container_required")
        val request = ResourceStack(key, simulated)
        // Inserts the simulated amount for real; sign 1 requires the key to grow by exactly that
        // much.
        if (port.insert(request, false) != request.amount || !conserves(port, before, request, 1)) {
            return PreparedResourceContainer(container, 0L, "resource_container_contract")
        }
        return PreparedResourceContainer(port.container.copy(), request.amount)
    }

    /**
     * Only stacks with count exactly 1 resolve. The adapter gets a copy, so inserts and extracts
     * act on that copy.
     */
    private fun resolve(container: ItemStack): NexusResourceContainer? =
        container.takeIf { item -> item.count == 1 }?.let { item ->
            PlatformStorageAdapters.container(item.copy())
        }

    /**
     * Throws if there are more than 1024 entries, or any key of another type, any key the registry
     * rejects, or any non-positive amount.
     */
    private fun contents(port: NexusResourceContainer): Map<ResourceKey, Long> {
        val values = port.contents().toMap()
        require(
            values.size <= 1024 &&
                values.all { (key, amount) ->
                    key.type == port.resourceType && NexusExtensions.registry.accepts(key) && amount > 0L
                },
        )
        return values
    }

    // Verifies that both the live port and a freshly resolved copy of its container
    // hold exactly the previous contents shifted by the signed request amount.
    private fun conserves(
        port: NexusResourceContainer,
        before: Map<ResourceKey, Long>,
        request: ResourceStack,
        sign: Int,
    ): Boolean {
        if (port.container.count != 1) return false
        val expected = before.toMutableMap()
        val current = expected.getOrDefault(request.key, 0L)
        // addExact and multiplyExact throw on overflow. For example, 100 held minus a request of
        // 30 expects 70, while 30 minus 30 gives 0 and removes the key, since contents never lists
        // zero amounts.
        val updated = Math.addExact(current, Math.multiplyExact(request.amount, sign.toLong()))
        if (updated == 0L) {
            expected.remove(request.key)
        } else {
            expected[request.key] = updated
        }
        // Re-resolving from the stack checks that the change is stored in the item itself, not
        // only in the live port.
        val mutated = resolve(port.container) ?: return false
        return contents(port) == expected && contents(mutated) == expected
    }
}
