/*
 * A ResourceOwner that also exposes an energy record, or null when it has none.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.EnergyRecord

interface EnergyOwner : ResourceOwner {
    fun energyRecord(): EnergyRecord?
}
