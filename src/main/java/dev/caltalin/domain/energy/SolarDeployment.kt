/*
 * Deployed fraction that ramps linearly from initial toward 1 or 0 starting at tick started;
 * redirect freezes the current amount as a new start.
 */
package dev.caltalin.domain.energy

data class SolarDeployment(
    val started: Long,
    val initial: Double,
    val expanded: Boolean,
    val duration: Int = DURATION,
) {

    init {
        require(initial in 0.0..1.0)
        require(duration > 0)
    }

    fun amount(tick: Double): Double {
        // Ticks before started count as no progress; initial 0.5, expanding, 40 of 80 ticks gives
        // 1.0.
        val progress = (tick - started).coerceAtLeast(0.0) / duration
        return (if (expanded) initial + progress else initial - progress).coerceIn(0.0, 1.0)
    }

    fun redirect(expand: Boolean, tick: Long): SolarDeployment =
        if (expanded == expand) this else SolarDeployment(tick, amount(tick.toDouble()), expand, duration)

    companion object {
        const val DURATION = 80
    }
}
