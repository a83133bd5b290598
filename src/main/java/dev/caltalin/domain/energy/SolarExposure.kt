/*
 * Sky exposure states; SolarGeneration produces energy only for CLEAR.
 */
package dev.caltalin.domain.energy

enum class SolarExposure {
    CLEAR,
    OBSTRUCTED,
    UNAVAILABLE,
}
