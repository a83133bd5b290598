/*
 * Sorts production capability ids by comparing their value fields in natural order.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.production.ProductionCapabilityId

internal class MekanismCapabilityOrder : Comparator<ProductionCapabilityId> {
    override fun compare(a: ProductionCapabilityId, b: ProductionCapabilityId) = compareValues(a.value, b.value)
}
