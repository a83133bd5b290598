/*
 * Ordinals are packed into CreatureGrouping codes, so this order matters.
 */
package dev.caltalin.domain.creature

enum class CreatureGroupingMode { SIMILAR, EXACT, INDIVIDUAL }
