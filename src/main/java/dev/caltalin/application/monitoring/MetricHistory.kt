package dev.caltalin.application.monitoring

/**
 * Keeps at most 61 samples covering the last 1200 ticks. A change of network
 * or a tick going backwards starts the history over.
 */
class MetricHistory {
    private val samples = ArrayDeque<MetricSample>()

    fun values(): List<MetricSample> = samples.toList()

    fun append(sample: MetricSample) {
        val previous = samples.lastOrNull()
        if (previous != null && (previous.network != sample.network || sample.tick < previous.tick)) {
            samples.clear()
        }
        if (samples.lastOrNull()?.tick == sample.tick) return
        samples.addLast(sample)
        while (samples.size > 61 || samples.first().tick < sample.tick - 1_200) {
            samples.removeFirst()
        }
    }
}
