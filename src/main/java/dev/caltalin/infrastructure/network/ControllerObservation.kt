package dev.caltalin.infrastructure.network

/**
 * Keeps the production bindings of loaded networks fresh while no terminal looks at them: a target is due at
 * once when attached, then again every [INTERVAL] ticks, at most [PER_TICK] targets per tick.
 */
class ControllerObservation {
    private val next = LinkedHashMap<ControllerTarget, Long>()

    fun attach(target: ControllerTarget) {
        next[target] = Long.MIN_VALUE
    }

    fun detach(target: ControllerTarget) {
        next.remove(target)
    }

    fun due(gameTime: Long): List<ControllerTarget> {
        val due = next.entries.filter { it.value <= gameTime }.sortedBy { it.value }.take(PER_TICK).map { it.key }
        due.forEach { next[it] = gameTime + INTERVAL }
        return due
    }

    private companion object {
        const val INTERVAL = 20L
        const val PER_TICK = 8
    }
}
