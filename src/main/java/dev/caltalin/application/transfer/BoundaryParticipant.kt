/*
 * Holds a receipt UUID that execute marks after a successful mutation.
 */
package dev.caltalin.application.transfer

import java.util.UUID

interface BoundaryParticipant {
    val owner: BoundaryOwner

    fun receipt(): UUID?

    fun mark(receipt: UUID)

    fun flush()
}
