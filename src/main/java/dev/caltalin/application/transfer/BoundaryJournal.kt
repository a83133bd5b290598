/*
 * Stores, returns and clears the pending boundary record that recovery reconciles.
 */
package dev.caltalin.application.transfer

interface BoundaryJournal<S : Any> {
    fun pending(): BoundaryRecord<S>?

    fun store(record: BoundaryRecord<S>)

    fun clear()
}
