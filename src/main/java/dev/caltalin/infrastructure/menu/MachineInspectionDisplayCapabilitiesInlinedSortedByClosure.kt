package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionCapabilityId

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Trie les capacites de production par valeur. */
class MachineInspectionDisplayCapabilitiesInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = a as ProductionCapabilityId
        val second = b as ProductionCapabilityId
        return compareValues(first.value, second.value)
    }
}
