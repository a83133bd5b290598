/*
 * An energy buffer plus a callback that is told how much was taken from it.
 */
package dev.caltalin.application.energy

import dev.caltalin.domain.energy.EnergyBuffer

interface EnergyUnit {
    val energy: EnergyBuffer

    fun consumed(amount: Long)
}
