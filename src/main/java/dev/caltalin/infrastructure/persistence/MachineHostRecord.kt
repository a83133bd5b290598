/*
 * Keeps the machines installed in one host, up to nine, keyed by id in insertion order, plus a
 * module slot that only a host with a fixed machine can use. Each accepted install, removal or
 * module change raises the revision and calls the dirty callback. A fixed host takes exactly one
 * machine, of the fixed key, and refuses removals.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.integration.nexus.NexusManufacturingModules
import java.util.UUID

class MachineHostRecord(
    override val id: UUID,
    override var owner: CoreLocation?,
    private val dirty: () -> Unit,
    val fixedMachine: ResourceKey? = null,
) : OwnedRecord {
    companion object { const val CAPACITY: Int = 9 }
    private val installed = linkedMapOf<UUID, InstalledMachine>()
    var revision: Long = 0L
        private set
    var module: ResourceKey? = null
        private set

    // Token derived from the record id and its current revision.
    fun moduleToken(): UUID =
        UUID.nameUUIDFromBytes("$id/$revision".toByteArray())

    /**
     * Throws IllegalStateException unless the host has a fixed machine. Clearing is always allowed
     * there, but setting needs an empty slot and an item that the module table matches to the
     * fixed machine. Returns the module it replaced.
     */
    fun changeModule(item: ResourceKey?): ResourceKey? {
        check(fixedMachine != null &&
            (item == null || (module == null && NexusManufacturingModules.matches(fixedMachine, item))))
        // The increment is computed first, so an overflow throws before the module or revision
        // changes.
        val next = Math.incrementExact(revision)
        val previous = module
        module = item
        revision = next
        dirty()
        return previous
    }

    /**
     * Only moves the revision forward or keeps it, and does not call dirty.
     */
    fun restoreRevision(value: Long) {
        require(value >= revision)
        revision = value
    }

    fun machines(): List<InstalledMachine> = installed.values.toList()

    fun install(machine: InstalledMachine): Boolean {
        // A fixed host rejects a second machine or one whose item differs from the fixed key.
        if (fixedMachine != null && (installed.isNotEmpty() || machine.item != fixedMachine)) return false
        // A duplicate id is rejected rather than replacing the stored machine.
        if (installed.size >= CAPACITY || machine.id in installed) return false
        installed[machine.id] = machine
        changed()
        return true
    }

    fun remove(id: UUID): InstalledMachine? {
        if (fixedMachine != null) return null
        return installed.remove(id)?.also { changed() }
    }

    private fun changed() {
        revision++
        dirty()
    }
}
