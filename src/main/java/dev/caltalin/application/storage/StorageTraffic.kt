/*
 * Groups optional transfer allowances and a per-type weight for storage traffic.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId

public class StorageTraffic(
    public val read: TransferAllowance? = null,
    public val write: TransferAllowance? = null,
    public val network: TransferAllowance? = null,
    public val operations: TransferAllowance? = null,
    private val weight: (ResourceTypeId) -> Long = { 1000 },
) {
    // READ uses the read allowance and any other direction uses write, with network added for both
    // and nulls dropped.
    public fun channels(direction: TransferDirection): List<TransferAllowance> = listOfNotNull(if (direction == TransferDirection.READ) read else write, network)

    // Defaults to 1000; values outside 1..1,000,000 throw IllegalArgumentException.
    public fun weight(key: ResourceKey): Long = weight.invoke(key.type).also { require(it in 1..1_000_000) }
}
