package dev.caltalin.application.crafting

/** Minimum and serial tick estimates for machine operations. */
data class ProcessingEstimate(val minimumTicks: Long, val serialTicks: Long)
