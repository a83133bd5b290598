/*
 * Turns start and stop timestamps into an animation pose that loops every period. sample keeps the
 * cycle origin across restarts that arrive before the earlier run has finished. It ends a stopped
 * run at the next whole period counted from the origin. pose holds the last result of sample or
 * preview.
 */
package dev.caltalin.presentation.block

import kotlin.math.ceil

class MechanicalCycle(private val period: Int) {
    init {
        require(period > 0)
    }

    private var observedStart: Long? = null
    private var origin = 0L
    private var finish = Double.NEGATIVE_INFINITY

    data class Pose(val moving: Boolean, val time: Float)

    var pose = Pose(false, 0f)
        private set

    fun sample(active: Boolean, started: Long, stopped: Long, now: Double, enabled: Boolean): Pose {
        if (observedStart == null || observedStart != started) {
            // A stop between the current origin and the new start ends the old cycle at its next whole period.
            val previousFinish = if (origin + 1L <= stopped && stopped < started) endAt(stopped) else finish
            // A restart before the previous run finished keeps the old origin, so the loop
            // continues without a phase jump.
            if (observedStart == null || started >= previousFinish) origin = started
            observedStart = started
        }
        finish = if (active) Double.POSITIVE_INFINITY
        else if (stopped >= started && stopped > 0L) endAt(stopped)
        else Double.NEGATIVE_INFINITY
        val value = enabled && now >= origin && now < finish
        return Pose(value, if (value) ((now - origin) % period).toFloat() else 0f).also { pose = it }
    }

    /**
     * With origin 100 and period 20, a stop at 125 gives 1.25 periods, rounded up so the run
     * finishes at 140; a stop at 100 still runs one full period, to 120.
     */
    private fun endAt(stopped: Long): Double {
        val ticks = (stopped - origin).toDouble() / period
        return origin + ceil(ticks.coerceAtLeast(1.0 / period)) * period
    }

    /**
     * Shows a single period from started without touching origin or finish.
     */
    fun preview(started: Long, now: Double, enabled: Boolean): Pose? {
        if (!enabled || started < 0L || now < started || now >= started + period) return null
        return Pose(true, (now - started).toFloat()).also { pose = it }
    }
}
