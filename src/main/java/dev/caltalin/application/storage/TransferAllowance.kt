/*
 * Holds a per-tick transfer budget. tick refills available to rate, adds rate capped at
 * Long.MAX_VALUE, or zeroes it when disabled, and moves this tick's debited total into lastSpent.
 */
package dev.caltalin.application.storage

class TransferAllowance(val rate: Long, private val accumulate: Boolean = true) {
    init { require(rate >= 0) }
    var available: Long = 0
        private set
    private var spent = 0L
    var lastSpent: Long = 0
        private set

    fun tick(enabled: Boolean) {
        lastSpent = spent
        spent = 0L
        available = when {
            !enabled -> 0L
            !accumulate -> rate
            rate > Long.MAX_VALUE - available -> Long.MAX_VALUE
            else -> available + rate
        }
    }

    fun debit(amount: Long) {
        require(amount in 0..available)
        available -= amount
        spent = Math.addExact(spent, amount)
    }
}
