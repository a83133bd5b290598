/*
 * Converts a JobView to a PublicJob, passing its state by name.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.PublicJob
import dev.caltalin.domain.job.JobView

fun JobView.publicJob() = PublicJob(id, state.name, completedSteps, totalSteps, createdAtMillis, producedAmount)
