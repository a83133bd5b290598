/*
 * Orders creature groups solely by first.type, so groups with equal types compare as zero.
 */
package dev.caltalin.infrastructure.creature

import kotlin.comparisons.compareValues

internal class CreatureGroupTypeOrder : Comparator<CreatureGroup> {
    override fun compare(a: CreatureGroup, b: CreatureGroup): Int {
        return compareValues(a.first.type, b.first.type)
    }
}
