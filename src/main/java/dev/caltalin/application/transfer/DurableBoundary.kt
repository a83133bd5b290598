/*
 * Runs a mutation inside a journaled boundary so an interrupted run can be resolved later. execute
 * journals an intent holding the before snapshot and the participant's prior receipt, mutates,
 * marks the participant with the intent id, journals the after snapshot, flushes both sides and
 * clears the journal; recover inspects any leftover record and restores one snapshot. Failures
 * from storing the intent onward block the authority and rethrow.
 */
package dev.caltalin.application.transfer

import java.util.UUID

class DurableBoundary<S : Any>(
    private val journal: BoundaryJournal<S>,
    private val authority: BoundaryAuthority<S>,
) {
    private var executing = false

    fun <T> execute(
        participant: BoundaryParticipant,
        mutation: () -> T,
    ): T {
        // A leftover record from an interrupted run must go through recover first.
        check(!executing && journal.pending() == null) {
            "A resource boundary is already pending"
        }
        executing = true
        try {
            val intent = BoundaryRecord(
                id = UUID.randomUUID(),
                owner = participant.owner,
                previousReceipt = participant.receipt(),
                before = authority.snapshot(),
            )
            try {
                // Journaling before mutating means a crash mid-mutation leaves a record with null
                // after, which recovery blocks.
                journal.store(intent)
            } catch (failure: Exception) {
                authority.block("Cannot persist resource intent ${intent.id}: ${failure.message}")
                throw failure
            }
            return try {
                mutation().also {
                    // If the run stops after this mark but before the participant flushes, the
                    // durable receipt may be either id, hence recovery asks for evidence.
                    participant.mark(intent.id)
                    journal.store(intent.copy(after = authority.snapshot()))
                    participant.flush()
                    authority.flush()
                    // Clearing only after both flushes leaves the record for recover on any
                    // earlier failure.
                    journal.clear()
                }
            } catch (failure: Exception) {
                authority.block("Unfinished resource boundary ${intent.id}: ${failure.message}")
                throw failure
            }
        } finally {
            executing = false
        }
    }

    fun recover(
        evidence: (BoundaryOwner) -> BoundaryEvidence,
    ): BoundaryRecovery {
        check(!executing)
        executing = true
        try {
            return reconcile(evidence)
        } finally {
            executing = false
        }
    }

    // Rolls forward when the participant holds this boundary's receipt, back when it still holds the previous one.
    private fun reconcile(
        evidence: (BoundaryOwner) -> BoundaryEvidence,
    ): BoundaryRecovery {
        val record = journal.pending() ?: return BoundaryRecovery.CLEAN
        val recovery = when {
            record.after == null -> BoundaryRecovery.BLOCKED
            else -> when (val receipt = evidence(record.owner)) {
                BoundaryEvidence.Unavailable -> BoundaryRecovery.BLOCKED
                is BoundaryEvidence.Receipt -> when (receipt.value) {
                    // Receipt equal to record.id restores after; equal to previousReceipt,
                    // including both null, restores before; anything else blocks.
                    record.id -> BoundaryRecovery.AFTER
                    record.previousReceipt -> BoundaryRecovery.BEFORE
                    else -> BoundaryRecovery.BLOCKED
                }
            }
        }
        if (recovery == BoundaryRecovery.BLOCKED) {
            authority.block("Cannot prove ownership at resource boundary ${record.id}")
            return recovery
        }
        try {
            authority.restore(
                if (recovery == BoundaryRecovery.AFTER) checkNotNull(record.after) else record.before,
            )
            authority.flush()
            journal.clear()
        } catch (failure: Exception) {
            authority.block("Cannot persist recovery of resource boundary ${record.id}: ${failure.message}")
            throw failure
        }
        return recovery
    }
}
