/*
 * Value record of one tick's energy and consumption figures, with a nullable network id.
 */
package dev.caltalin.application.monitoring

import java.util.UUID

data class MetricSample(
    val tick: Long,
    val network: UUID?,
    val available: Boolean,
    val energy: Long,
    val consumption: Long
)
