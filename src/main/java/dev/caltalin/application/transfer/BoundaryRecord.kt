/*
 * Journal entry with owner, prior receipt, and before/after state snapshots.
 */
package dev.caltalin.application.transfer

import java.util.UUID

data class BoundaryRecord<S : Any>(
    val id: UUID,
    val owner: BoundaryOwner,
    val previousReceipt: UUID?,
    val before: S,
    val after: S? = null,
)
