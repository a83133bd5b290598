package dev.caltalin.application.crafting

import dev.caltalin.domain.job.Job

/** Orders jobs by priority, highest first. */
internal class JobPriorityOrder : Comparator<Job> {
    /**
     * Arguments are swapped so that a higher priority sorts first.
     */
    override fun compare(a: Job, b: Job): Int = compareValues(b.priority, a.priority)
}
