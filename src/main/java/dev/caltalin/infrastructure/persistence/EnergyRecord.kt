/*
 * Pairs an owned energy buffer with per-tick inflow and outflow totals. Call atTick at the start
 * of each tick before received or consumed, so that the amounts count toward that tick.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.application.energy.EnergyUnit
import dev.caltalin.domain.energy.EnergyBuffer
import java.util.UUID

class EnergyRecord(
    override val id: UUID,
    override var owner: CoreLocation?,
    override val energy: EnergyBuffer,
    private val dirty: () -> Unit
) : OwnedRecord, EnergyUnit {
    private var flowTick = Long.MIN_VALUE
    private var incoming = 0L
    private var outgoing = 0L
    private var previousTick = Long.MIN_VALUE
    private var previousFlow = 0L to 0L

    fun atTick(tick: Long) {
        // On a new tick, the current totals become the previous tick's. For example, atTick(10),
        // received(30), atTick(11) leaves flow(10) = (30, 0).
        if (flowTick != tick) {
            previousTick = flowTick
            previousFlow = incoming to outgoing
            flowTick = tick
            incoming = 0L
            outgoing = 0L
        }
    }

    fun received(amount: Long) {
        // addExact throws ArithmeticException on overflow instead of wrapping.
        incoming = Math.addExact(incoming, amount)
        dirty()
    }

    override fun consumed(amount: Long) {
        outgoing = Math.addExact(outgoing, amount)
        dirty()
    }

    // Incoming/outgoing totals for the current tick or the one before it; zero for any other tick.
    fun flow(tick: Long): Pair<Long, Long> {
        return when (tick) {
            flowTick -> incoming to outgoing
            previousTick -> previousFlow
            else -> 0L to 0L
        }
    }
}
