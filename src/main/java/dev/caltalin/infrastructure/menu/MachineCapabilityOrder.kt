/*
 * Sorts production capability ids ascending by their value through compareValues; ids with equal
 * values compare as zero.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionCapabilityId

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Trie les capacites de production par valeur. */
class MachineCapabilityOrder : Comparator<ProductionCapabilityId> {
    override fun compare(a: ProductionCapabilityId, b: ProductionCapabilityId): Int {
        return compareValues(a.value, b.value)
    }
}
