/*
 * Gates a ledger behind network reachability of the core node: each operation rechecks
 * reachability, and view returns null while deposit or withdraw return false when the core is
 * unreachable, without touching the ledger.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.network.NodeId
import dev.caltalin.application.network.NetworkAccess
import dev.caltalin.domain.resource.ResourceLedger
import dev.caltalin.domain.resource.StorageSnapshot

class TerminalStorage(private val access: NetworkAccess, private val core: NodeId, private val ledger: ResourceLedger) {
    fun available() = access.reaches(core)
    fun view(): StorageSnapshot? = ledger.takeIf { available() }?.snapshot()
    fun deposit(stack: ResourceStack) = available() && ledger.insert(stack)
    fun withdraw(stack: ResourceStack) = available() && ledger.extract(stack)
}
