/*
 * Runs a deferred publish action on commit; a second commit after success throws
 * IllegalStateException.
 */
package dev.caltalin.application.storage

class PreparedStorageExtraction internal constructor(private val publish: () -> Unit) {
    private var committed = false
    fun commit() { check(!committed); publish(); committed = true }
}
