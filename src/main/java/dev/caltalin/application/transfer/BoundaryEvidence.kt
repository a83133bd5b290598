/*
 * A participant's current receipt, possibly null, or no evidence.
 */
package dev.caltalin.application.transfer

import java.util.UUID

sealed interface BoundaryEvidence {
    data class Receipt(val value: UUID?) : BoundaryEvidence

    data object Unavailable : BoundaryEvidence
}
