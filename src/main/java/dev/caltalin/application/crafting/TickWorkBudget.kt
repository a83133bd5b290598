/*
 * Counts work claims per tick and resets the count when a different tick is seen, so at most limit
 * claims succeed in one tick.
 */
package dev.caltalin.application.crafting

class TickWorkBudget {
    private var tick: Long? = null
    private var used = 0

    fun available(currentTick: Long, limit: Int): Boolean {
        require(limit >= 0)
        if (tick != currentTick) {
            tick = currentTick
            used = 0
        }
        return used < limit
    }

    fun claim(currentTick: Long, limit: Int): Boolean {
        if (!available(currentTick, limit)) return false
        used++
        return true
    }
}
