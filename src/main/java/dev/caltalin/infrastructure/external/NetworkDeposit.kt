/*
 * Plans a deposit of one resource stack into the network: as much as fits in the primary storage,
 * plus an amount parked in the buffer only up to what the external storages say they would accept.
 * prepare sizes both parts, reserves them through resources.internal.prepareInsertion with a limit
 * per owner, and wraps the result in a PreparedNetworkDeposit. Its forward action later moves the
 * buffered amount out to the external storages, after the insertion has been committed.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.StorageUnit

internal class NetworkDeposit(
    private val resources: NetworkResourceAccess,
    private val primary: AggregatedStorage,
    private val buffer: StorageUnit,
) {
    fun prepare(request: ResourceStack): PreparedNetworkDeposit? {
        val type = request.key.type
        val capacity = primary.capacity(type)
        // Sums every stored key of this type, not just the requested key; addExact throws on
        // overflow instead of wrapping.
        val usedCore = primary.stored().filterKeys { it.type == type }.values.fold(0L, Math::addExact)
        val coreFree = capacity - usedCore
        // Example: request 100, capacity 64, used 40 gives coreFree 24, so inCores is 24 and up to
        // 76 may go to staging.
        val inCores = minOf(request.amount, coreFree)
        var remaining = minOf(
            request.amount - inCores, buffer.ledger.remainingCapacity(type)
        )
        // Keeps the staging cap so that staged below equals exactly what the external storages
        // agreed to take.
        val stagingLimit = remaining
        for (endpoint in resources.external.storages) {
            if (remaining == 0L) break
            val accepted = endpoint.insertionCapacity(
                ResourceStack(request.key, remaining)
            )
            // An offer outside 0..remaining throws IllegalStateException, which keeps remaining
            // from going negative.
            check(accepted in 0..remaining) { "External storage simulation exceeded its offer" }
            remaining -= accepted
        }
        val staged = stagingLimit - remaining
        val total = Math.addExact(inCores, staged)
        if (total == 0L) return null
        val prepared = resources.internal.prepareInsertion(
            ResourceStack(request.key, total)
        ) { owner ->
            when {
                // Primary members take any amount, but the buffer is capped at staged, so it never
                // holds more than the externals pledged.
                primary.contains(owner) -> Long.MAX_VALUE
                owner === buffer -> staged
                else -> 0L
            }
        }
        // The preparation can come back smaller than total, or empty.
        if (prepared.amount == 0L) return null
        return PreparedNetworkDeposit(prepared) {
            // Forwards what was actually placed in the buffer, which may be less than staged;
            // exporting from a buffer-only AggregatedStorage means only buffer contents leave.
            var pending = prepared.amountAt(buffer)
            val staging = AggregatedStorage(listOf(buffer))
            for (endpoint in resources.external.storages) {
                if (pending == 0L) break
                pending -= endpoint.exportFrom(
                    ResourceStack(
                        request.key,
                        pending,
                    ), staging
                )
            }
        }
    }

}
