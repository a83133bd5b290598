/*
 * An exact count never carries a problem, and counts are never negative.
 */
package dev.caltalin.domain.crafting

public data class CraftableQuantity(val guaranteed: Long, val exact: Boolean, val problem: PlanningProblem? = null) { init { require(guaranteed >= 0 && (!exact || problem == null)) } }
