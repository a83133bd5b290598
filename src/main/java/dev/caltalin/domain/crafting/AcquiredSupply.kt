/*
 * Pairs a remaining quantity with a set of integer dependency ids.
 */
package dev.caltalin.domain.crafting

public data class AcquiredSupply(val remaining: Long, val dependencies: Set<Int>)
