/*
 * Tests DurableBoundary.recover on a journal holding an interrupted record with a before snapshot,
 * an optional after snapshot and the owner's previous receipt id. Interrupted acts as both the
 * journal and the authority, so the test can read the restored state, the cleared record and any
 * block reason directly. A receipt for the record's id restores "after" and one for the previous
 * id restores "before"; both clear the record. In every other case the state and the record are
 * left and the boundary is blocked.
 */
package dev.caltalin.application.transfer

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class DurableBoundaryTest {
    /** A journal holding an interrupted boundary, and the authority it restores. */
    private class Interrupted(after: String?) : BoundaryJournal<String>, BoundaryAuthority<String> {
        var record: BoundaryRecord<String>? = BoundaryRecord(ID, BoundaryOwner("minecraft:player", "Dev"), PREVIOUS, "before", after)
        /**
         * This stays "unsaved" unless recovery calls restore, so it shows whether a snapshot was
         * applied.
         */
        var state = "unsaved"
        var blocked: String? = null
        override fun pending() = record
        override fun store(record: BoundaryRecord<String>) { this.record = record }
        override fun clear() { record = null }
        override fun snapshot() = state
        override fun restore(snapshot: String) { state = snapshot }
        override fun flush() = Unit
        override fun block(reason: String) { blocked = reason }
    }

    @Test
    fun `an interrupted boundary rolls forward on the owner's new receipt, back on its previous one, and blocks otherwise`() {
        // Each call builds a fresh journal so that cases share no state; the evidence supplier
        // always returns the given receipt.
        fun recover(receipt: BoundaryEvidence, after: String? = "after") = Interrupted(after).let { it to DurableBoundary(it, it).recover { receipt } }

        recover(BoundaryEvidence.Receipt(ID)).let { (journal, result) ->
            assertEquals(BoundaryRecovery.AFTER to "after", result to journal.state)
            assertNull(journal.record)
        }
        recover(BoundaryEvidence.Receipt(PREVIOUS)).let { (journal, result) ->
            assertEquals(BoundaryRecovery.BEFORE to "before", result to journal.state)
            assertNull(journal.record)
        }
        // An unknown receipt, unavailable evidence, and even the previous receipt when no after
        // snapshot was recorded all block.
        listOf(recover(BoundaryEvidence.Receipt(UUID.randomUUID())), recover(BoundaryEvidence.Unavailable),
            recover(BoundaryEvidence.Receipt(PREVIOUS), after = null)).forEach { (journal, result) ->
            assertEquals(BoundaryRecovery.BLOCKED to "unsaved", result to journal.state)
            assertNotNull(journal.record)
            assertNotNull(journal.blocked)
        }
    }

    private companion object {
        val ID: UUID = UUID.randomUUID()
        val PREVIOUS: UUID = UUID.randomUUID()
    }
}
