/*
 * Contract for an inventory that production uses: it reserves, releases and transforms resource
 * quantities for each owner UUID.
 */
package dev.caltalin.domain.resource

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

interface ProductionInventory {
    /**
     * By default this reports READY without checking stock, so inventories that can block must
     * override it.
     */
    fun acquire(requested: Map<ResourceKey, Long>): AcquisitionResult = AcquisitionResult.READY

    fun accessible(owner: UUID): Boolean = true
    fun reserved(owner: UUID): Map<ResourceKey, Long>? = null
    fun reserve(owner: UUID, requested: Map<ResourceKey, Long>): Boolean
    fun release(owner: UUID)

    fun transform(
        owner: UUID,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>
    ): TransformResult
}
