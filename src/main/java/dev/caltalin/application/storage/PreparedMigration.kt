/*
 * Holds the quantities a storage transaction moves and commits that transaction once.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey

class PreparedMigration internal constructor(
    val moved: Map<ResourceKey, Long>,
    private val transaction: StorageTransaction
) {
    private var committed = false
    fun commit() {
        check(!committed)
        transaction.commit()
        // The flag is set only after the transaction commit returns, so a commit that throws can
        // be called again.
        committed = true
    }
}
