/*
 * Holds an amount of planned stock and the producing step's id, null for initial stock.
 */
package dev.caltalin.domain.crafting

internal data class PlannedSupply(val amount: Long, val producer: Int?)
