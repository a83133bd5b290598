/*
 * Draws energy from the connected units as one pool, taking it in list order, and changes buffers
 * only when the whole amount can be covered.
 */
package dev.caltalin.application.energy

class NetworkEnergy : ProductionEnergy {
    var connected: List<EnergyUnit> = emptyList()
        set(value) {
            // No two units may share an equal buffer, or stored energy would be counted twice.
            require(value.map(EnergyUnit::energy).distinct().size == value.size)
            field = value.toList()
        }

    fun stored(): Long = connected.fold(0L) { sum, unit -> Math.addExact(sum, unit.energy.stored) }
    fun capacity(): Long = connected.fold(0L) { sum, unit -> Math.addExact(sum, unit.energy.capacity) }

    override fun consume(amount: Long): Boolean {
        require(amount >= 0)
        var remaining = amount
        // This is greedy in list order: with 30 and 50 stored, consuming 60 takes 30 from the
        // first unit and then 30 from the second.
        val allocation = connected.map { unit ->
            val accepted = minOf(remaining, unit.energy.stored)
            remaining -= accepted
            unit to accepted
        }
        if (remaining != 0L) return false
        // Extract from copies first so no buffer changes unless every extraction succeeds.
        val prepared = allocation.filter { it.second > 0 }.map { (unit, consumed) ->
            val buffer = unit.energy.copy()
            check(buffer.extract(consumed) == consumed)
            Triple(unit, consumed, buffer)
        }
        prepared.forEach { (unit, _, buffer) -> unit.energy.adopt(buffer) }
        // Units are told only after every buffer has adopted its new state.
        prepared.forEach { (unit, consumed, _) -> unit.consumed(consumed) }
        return true
    }
}
