/*
 * Holds installed production machines by id and bumps a revision after each successful install or
 * removal, and lists the machines sorted by id.
 */
package dev.caltalin.domain.machine

import dev.caltalin.api.production.ProductionMachine
import java.util.UUID

class CapabilityStorage {
    private val machines = linkedMapOf<UUID, ProductionMachine>()
    var revision: Long = 0
        private set

    fun install(machine: ProductionMachine) {
        require(machine.id !in machines) { "Machine already installed: ${machine.id}" }
        // The increment runs before the map is written, so an overflow throws and leaves both the
        // map and the revision unchanged.
        val nextRevision = Math.incrementExact(revision)
        machines[machine.id] = machine
        revision = nextRevision
    }

    fun remove(id: UUID): ProductionMachine? {
        // An unknown id returns null and does not bump the revision.
        val removed = machines[id] ?: return null
        val nextRevision = Math.incrementExact(revision)
        machines.remove(id)
        revision = nextRevision
        return removed
    }

    fun machines(): List<ProductionMachine> = machines.values.sortedBy { it.id }
}
