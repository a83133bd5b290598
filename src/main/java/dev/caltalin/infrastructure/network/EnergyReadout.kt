package dev.caltalin.infrastructure.network

/** Energy ledger: stored amount, capacity, and incoming and consumed rates. */
data class EnergyReadout(
    val stored: Long = 0L,
    val capacity: Long = 0L,
    val incoming: Long = 0L,
    val consumed: Long = 0L
) {
    init {
        require(stored in 0L..capacity && incoming >= 0L && consumed >= 0L)
    }

    val balance: Long get() = incoming - consumed

    /** Ticks until the stored energy is used up at the current deficit; null without a deficit. */
    val autonomyTicks: Long?
        get() {
            val net = consumed - incoming
            return if (net > 0L) stored / net else null
        }
}
