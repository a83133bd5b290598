/*
 * Wraps a prepared storage transfer together with a follow-up action, letting that action run once
 * and only after commit.
 */
package dev.caltalin.infrastructure.external

import dev.caltalin.application.storage.PreparedStorageTransfer

class PreparedNetworkDeposit internal constructor(
    private val transfer: PreparedStorageTransfer,
    private val forward: () -> Unit,
) {
    val amount: Long get() = transfer.amount

    private var committed = false
    private var forwarded = false

    /**
     * The flag is set only once transfer.commit returns, so a throwing commit leaves forward
     * blocked.
     */
    fun commit(): Long =
        transfer.commit().also { committed = true }

    fun forward() {
        // Throws IllegalStateException before commit or on a second call.
        check(committed && !forwarded)
        forwarded = true
        forward.invoke()
    }

}
