/*
 * Carries a transform result and runs its deferred publish action on commit, but only when the
 * result is COMMITTED.
 */
package dev.caltalin.application.storage

import dev.caltalin.domain.resource.TransformResult

class PreparedProductionTransfer internal constructor(
    val result: TransformResult,
    private val publish: () -> Unit = {}
) {
    private var committed = false
    fun commit(): TransformResult {
        // A second commit throws IllegalStateException, whatever the result.
        check(!committed)
        if (result == TransformResult.COMMITTED) publish()
        committed = true
        return result
    }
}
