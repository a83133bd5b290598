/*
 * Turns heat values into whole amounts: available gives the floored surplus over ambient, and
 * exactChange applies a signed delta only when the result stays in range.
 */
package dev.caltalin.domain.resource

import kotlin.math.floor

internal object ThermalAmounts {
    const val MAX_HEAT = (1L shl 40).toDouble()

    fun available(
        heat: Double,
        ambientHeat: Double,
    ): Long {
        require(heat.isFinite() && ambientHeat.isFinite())
        require(heat in 0.0..MAX_HEAT)
        require(ambientHeat in 0.0..MAX_HEAT)
        // Heat 10.5 over ambient 3.0 floors to 7, and heat below ambient clamps to 0.
        return floor((heat - ambientHeat).coerceAtLeast(0.0)).toLong()
    }

    fun exactChange(
        heat: Double,
        delta: Long,
    ): Double? {
        if (!heat.isFinite() || heat !in 0.0..MAX_HEAT || delta !in -(1L shl 40)..(1L shl 40)) return null
        val result = heat + delta.toDouble()
        return result.takeIf {
            it in 0.0..MAX_HEAT &&
                it - heat == delta.toDouble() &&
                it - delta.toDouble() == heat
        }
    }
}
