/*
 * Orders creature groups by a wrapped comparator, breaking its ties by comparing group keys.
 */
package dev.caltalin.infrastructure.creature

import kotlin.comparisons.compareValues

internal class CreatureGroupThenKeyOrder(private val previousComparator: Comparator<CreatureGroup>) :
    Comparator<CreatureGroup> {
    override fun compare(a: CreatureGroup, b: CreatureGroup): Int {
        val previousCompare = previousComparator.compare(a, b)
        // compareValues ranks a null key before any non-null key.
        return if (previousCompare != 0) previousCompare else compareValues(a.key, b.key)
    }
}
