package dev.caltalin.domain.creature

/**
 * Pairs a grouping mode with a criterion bitmask whose default, 71, is 1+2+4+64. code puts the
 * mode ordinal above bit 8 and keeps criteria only for SIMILAR, so EXACT encodes as 256 and
 * INDIVIDUAL as 512. decode reverses this and returns null for any other value.
 */
data class CreatureGrouping(val mode: CreatureGroupingMode = CreatureGroupingMode.SIMILAR,
    // APPEARANCE, EQUIPMENT, IDENTITY and EXTRA
    val criteria: Int = 71) {
    init { require(criteria in 0..127) }
    val code: Int get() = (mode.ordinal shl 8) or if (mode == CreatureGroupingMode.SIMILAR) criteria else 0
    fun separates(criterion: CreatureCriterion) = criteria and criterion.bit != 0
    companion object {
        val EXACT = CreatureGrouping(CreatureGroupingMode.EXACT, 0)
        val INDIVIDUAL = CreatureGrouping(CreatureGroupingMode.INDIVIDUAL, 0)
        fun decode(code: Int): CreatureGrouping? = when (code) {
            in 0..127 -> CreatureGrouping(criteria = code)
            256 -> EXACT
            512 -> INDIVIDUAL
            else -> null
        }
    }
}
