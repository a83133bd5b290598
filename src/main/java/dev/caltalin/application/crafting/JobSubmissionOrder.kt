package dev.caltalin.application.crafting

import dev.caltalin.domain.job.Job

/** Breaks ties left by [thenBy] with the submission time, oldest first. */
internal class JobSubmissionOrder(
    private val thenBy: Comparator<Job>,
) : Comparator<Job> {
    override fun compare(a: Job, b: Job): Int {
        val previousCompare = thenBy.compare(a, b)
        // On a tie under thenBy, the smaller createdAtMillis, the earlier submission, comes first.
        return if (previousCompare != 0) previousCompare else compareValues(a.createdAtMillis, b.createdAtMillis)
    }
}
