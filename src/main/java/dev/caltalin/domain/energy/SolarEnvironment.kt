/*
 * Derives solar output for a tier from a sun angle and weather. The angle gives elevation as its
 * cosine and horizontal position as its negated sine, and daylight needs elevation above
 * MINIMUM_ELEVATION. efficiency folds angle, day or night peak, rain and thunder into a fraction
 * of peakDay, which potential scales to whole units and breakdown splits.
 */
package dev.caltalin.domain.energy

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

data class SolarEnvironment(val angle: Double, val hasSun: Boolean, val rain: Double, val thunder: Double) {

    init {
        require(angle.isFinite())
        require(rain in 0.0..1.0)
        require(thunder in 0.0..1.0)
    }

    val x: Double
        get() = -sin(angle)

    val elevation: Double
        get() = cos(angle)

    val daylight: Boolean
        get() = hasSun && elevation > MINIMUM_ELEVATION

    val potential: Int
        get() = potential(SolarTier.COMPACT)

    fun shouldDeploy(tier: SolarTier): Boolean = hasSun && (daylight || tier.nocturnal)

    /**
     * Nocturnal tiers collect at night only once elevation drops below -MINIMUM_ELEVATION, so near
     * the horizon neither case applies.
     */
    fun canCollect(tier: SolarTier): Boolean =
        hasSun && (daylight || tier.nocturnal && elevation < -MINIMUM_ELEVATION)

    fun trackingAngle(tier: SolarTier): Double {
        val selected = if (tier.nocturnal && elevation < 0.0) angle + PI else angle
        // atan2 wraps the angle into -PI..PI before clamping to the tier's tilt limit.
        return atan2(sin(selected), cos(selected)).coerceIn(-tier.maxTiltRadians, tier.maxTiltRadians)
    }

    fun illumination(tier: SolarTier): SolarEnvironment =
        if (tier.nocturnal && elevation < 0.0) copy(angle = angle + PI)
        else this

    fun efficiency(tier: SolarTier): Double {
        if (!canCollect(tier)) return 0.0
        // Sunlight eases in over the last 40% of the arc before the cutoff elevation.
        val alignment = ((1.0 - abs(atan2(sin(angle), cos(angle))) / acos(MINIMUM_ELEVATION)) / 0.4).coerceIn(0.0, 1.0)
        // Smoothstep curve: alignment 0.5 stays 0.5, while alignment 1 gives the full peakDay in
        // daylight.
        val smooth = alignment * alignment * (3.0 - 2.0 * alignment)
        val nominal = tier.peakNight + (tier.peakDay - tier.peakNight) * if (daylight) smooth else 0.0
        // Rain and thunder each remove up to 65%; both at full leave 0.35 × 0.35 ≈ 12%.
        return nominal / tier.peakDay * (1.0 - rain * 0.65) * (1.0 - thunder * 0.65)
    }

    fun potential(tier: SolarTier): Int = (tier.peakDay * efficiency(tier)).toInt().coerceIn(0, tier.peakDay)

    fun breakdown(tier: SolarTier, accepted: Int): SolarProduction {
        val potential = potential(tier)
        val total = accepted.coerceIn(0, potential)
        val floor = if (potential == 0) 0 else (tier.peakNight * (1.0 - rain * 0.65) * (1.0 - thunder * 0.65)).toInt()
        // Potential 100, floor 20, accepted 50 gives compatible 50 × 20 / 100 = 10 and 40 for the
        // other share; the Long product avoids Int overflow.
        val compatible = if (potential == 0) 0 else (total.toLong() * minOf(floor, potential) / potential).toInt()
        return SolarProduction(total - compatible, compatible)
    }

    companion object {
        const val PEAK_GENERATION = 128
        const val MINIMUM_ELEVATION = 0.12

        const val CAPACITY = 64_000
        const val OUTPUT_PER_TICK = 256
    }
}
