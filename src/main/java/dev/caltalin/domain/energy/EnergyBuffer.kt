/*
 * Holds an energy count bounded by capacity, with a revision that advances only on a real change.
 * Callers can simulate receive or extract to learn the accepted amount, or stage changes on a copy
 * and commit them with adopt, which takes both the stored amount and the revision.
 */
package dev.caltalin.domain.energy

class EnergyBuffer(
    val capacity: Long,
    stored: Long = 0,
) {

    var stored = stored
        private set
    var revision = 0L
        private set

    init {
        require(capacity > 0 && stored in 0..capacity)
    }

    fun snapshot() = EnergySnapshot(capacity, stored)

    fun copy(): EnergyBuffer = EnergyBuffer(capacity, stored).also { it.revision = revision }

    fun adopt(prepared: EnergyBuffer) {
        require(prepared !== this && capacity == prepared.capacity)
        stored = prepared.stored
        revision = prepared.revision
    }

    fun receive(requested: Long, simulate: Boolean = false): Long {
        require(requested >= 0)
        val accepted = minOf(requested, capacity - stored)
        if (!simulate && accepted > 0) update(stored + accepted)
        return accepted
    }

    fun extract(requested: Long, simulate: Boolean = false): Long {
        require(requested >= 0)
        val extracted = minOf(requested, stored)
        if (!simulate && extracted > 0) update(stored - extracted)
        return extracted
    }

    private fun update(value: Long) {
        // The next revision is computed first, so an overflow throws before stored changes.
        val next = Math.incrementExact(revision)
        stored = value
        revision = next
    }
}
