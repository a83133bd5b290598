/*
 * Immutable capacity and stored pair, as returned by EnergyBuffer.snapshot.
 */
package dev.caltalin.domain.energy

data class EnergySnapshot(val capacity: Long, val stored: Long)
