/*
 * Buffers supply requests for external operations, keyed by job, step, ordinal and machine, until
 * a caller drains them. A delivery report drops any queued request for that key and records the
 * key, and take and delivered() each return an insertion-ordered snapshot and then clear it.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.domain.job.SupplyOperation

class PhysicalSupplyRequests {
    private val pending = linkedMapOf<SupplyOperation, List<ResourceStack>>()
    private val delivered = linkedSetOf<SupplyOperation>()

    fun missing(operation: ExternalOperation, options: List<ResourceStack>) {
        val key = key(operation)
        // Empty option lists are ignored, and once 64 keys are queued only keys already present
        // can be updated, so new requests are dropped.
        if (options.isNotEmpty() && (key in pending || pending.size < 64)) {
            pending[key] = options.toList()
        }
    }

    fun delivered(operation: ExternalOperation) {
        val key = key(operation)
        pending.remove(key)
        delivered += key
    }

    fun take(): List<Pair<SupplyOperation, List<ResourceStack>>> =
        pending.toList().also { pending.clear() }

    fun delivered(): Set<SupplyOperation> =
        delivered.toSet().also { delivered.clear() }

    private fun key(operation: ExternalOperation): SupplyOperation =
        SupplyOperation(operation.job, operation.step, operation.ordinal, operation.machine)
}
