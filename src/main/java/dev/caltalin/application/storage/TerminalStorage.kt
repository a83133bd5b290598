package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.network.CoreId
import dev.caltalin.application.network.NetworkAccess
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.domain.resource.StorageSnapshot

internal class TerminalStorage(private val access: NetworkAccess, private val core: CoreId, private val ledger: ResourceLedger) {
    fun available() = access.reaches(core)
    fun view(): StorageSnapshot? = ledger.takeIf { available() }?.snapshot()
    fun deposit(stack: ResourceStack) = available() && ledger.insert(stack)
    fun withdraw(stack: ResourceStack) = available() && ledger.extract(stack)
}
