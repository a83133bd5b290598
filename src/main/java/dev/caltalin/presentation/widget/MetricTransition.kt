package dev.caltalin.presentation.widget

/**
 * Smoothly advances a rendered value, clamped to 0..1, toward its latest measurement.
 *
 * When a new measurement arrives mid-transition, the transition continues from the value
 * currently on screen instead of jumping.
 */
class MetricTransition(private val durationMillis: Long) {
    private var source = 0.0
    private var target: Double? = null
    private var changedAt = 0L

    fun read(value: Double?, now: Long, animate: Boolean): Double? {
        if (value == null) {
            target = null
            return null
        }

        val next = value.coerceIn(0.0, 1.0)
        if (target == null || !animate) {
            source = next
            target = next
            changedAt = now
        }

        if (target != next) {
            source = interpolated(now)
            target = next
            changedAt = now
        }

        return interpolated(now)
    }

    private fun interpolated(now: Long): Double {
        val fraction = ((now - changedAt).toDouble() / durationMillis.coerceAtLeast(1L)).coerceIn(0.0, 1.0)
        return source + ((target ?: source) - source) * fraction
    }
}
