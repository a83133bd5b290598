/*
 * Holds two integer amounts, sunlight and astral, compared by value.
 */
package dev.caltalin.domain.energy

data class SolarProduction(
    val sunlight: Int,
    val astral: Int,
)
