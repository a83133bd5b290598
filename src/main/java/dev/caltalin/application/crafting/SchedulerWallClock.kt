package dev.caltalin.application.crafting

/** The scheduler's default clock: wall time in milliseconds, stamped on submitted jobs. */
internal object SchedulerWallClock : () -> Long {
    /**
     * Milliseconds since the Unix epoch, which JobSubmissionOrder compares to break ties.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
