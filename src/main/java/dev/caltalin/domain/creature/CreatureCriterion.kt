package dev.caltalin.domain.creature

/**
 * Each criterion owns a distinct bit of a 7-bit mask and a default on or off state.
 */
enum class CreatureCriterion(val bit: Int, val defaultEnabled: Boolean) {
    APPEARANCE(1, true), EQUIPMENT(1 shl 1, true), IDENTITY(1 shl 2, true),
    HEALTH(1 shl 3, false), EFFECTS(1 shl 4, false), ATTRIBUTES(1 shl 5, false),
    EXTRA(1 shl 6, true)
}
