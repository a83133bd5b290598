/*
 * Produces a tilt angle that moves from an initial value toward a target, either at a fixed slew
 * rate or, with a day time anchored, by following a predicted sky angle. Instances are never
 * changed: redirect and follow return new states that start from the current angle, so motion
 * stays continuous.
 */
package dev.caltalin.domain.energy

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

internal data class SolarTracking(
    val started: Long,
    val initial: Double,
    val target: Double,
    val dayTime: Long? = null,
    val cycling: Boolean = false,
    val moon: Boolean = false,
) {
    init {
        require(initial.isFinite() && target.isFinite())
        require(initial in -1.45..1.45)
        require(target in -1.45..1.45)
    }

    fun angle(tick: Double): Double {
        if (dayTime != null) {
            // The gap between initial and target fades out with a smoothstep over SETTLE_TICKS, on
            // top of the moving predicted target. At progress 0.5 the ease is 0.5, so half the gap
            // remains.
            val progress = ((tick - started) / SETTLE_TICKS).coerceIn(0.0, 1.0)
            val ease = progress * progress * (3 - 2 * progress)
            val transition = (initial - target) * (1 - ease)
            return (predictedTarget(tick) + transition).coerceIn(-MAX_TILT_RADIANS, MAX_TILT_RADIANS)
        }

        // Without an anchor the angle slews linearly: from initial 0 toward target 1, ten elapsed
        // ticks allow 0.55 radians. Ticks before started count as zero.
        val elapsed = (tick - started).coerceAtLeast(0.0)
        val maximum = elapsed * RADIANS_PER_TICK
        return (initial + (target - initial).coerceIn(-maximum, maximum))
            .coerceIn(-MAX_TILT_RADIANS, MAX_TILT_RADIANS)
    }

    fun redirect(next: Double, tick: Long): SolarTracking =
        SolarTracking(tick, angle(tick.toDouble()), next.coerceIn(-MAX_TILT_RADIANS, MAX_TILT_RADIANS))

    fun follow(time: Long, running: Boolean, tick: Long, tier: SolarTier): SolarTracking {
        val sky = SolarEnvironment(celestialAngle(time.toDouble()), true, 0.0, 0.0)
        val next = sky.trackingAngle(tier)
        val expected = dayTime?.let { it + if (cycling) tick - started else 0L }
        // When dayTime is null, expected is null and differs from time, so predictedTarget is
        // never reached without an anchor.
        if (expected != time || cycling != running ||
            !(abs(predictedTarget(tick.toDouble()) - next) < 1e-6)
        ) {
            return SolarTracking(
                tick,
                angle(tick.toDouble()),
                next,
                time,
                running,
                tier.nocturnal && sky.elevation < 0,
            )
        }
        return this
    }

    private fun predictedTarget(tick: Double): Double {
        val anchor = requireNotNull(dayTime)
        val elapsed = if (cycling) (tick - started).coerceAtLeast(0.0) else 0.0
        val original = celestialAngle(anchor.toDouble()) + if (moon) PI else 0.0
        val current = celestialAngle(anchor + elapsed) + if (moon) PI else 0.0
        // Wrapping the start to within ±π and adding the shortest signed step keeps the result
        // from jumping a full turn when the sky angle wraps.
        val origin = atan2(sin(original), cos(original))
        val delta = atan2(sin(current - original), cos(current - original))
        return (origin + delta).coerceIn(-MAX_TILT_RADIANS, MAX_TILT_RADIANS)
    }

    companion object {
        const val RADIANS_PER_TICK = 0.055
        const val SETTLE_TICKS = 100.0
        const val MAX_TILT_RADIANS = 1.3089969389957472

        fun celestialAngle(time: Double): Double {
            // Maps a 24000-tick period onto 0 to 2π with a cosine easing: time 6000 gives 0 and
            // time 18000 gives π.
            val ratio = time / 24_000.0 - .25
            val fraction = ratio - floor(ratio)
            val eased = fraction * 2 + .5 - cos(fraction * PI) / 2
            return eased / 3 * 2 * PI
        }
    }
}
