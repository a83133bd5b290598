/*
 * Applies ownership, membership and transfer changes to a network's policy on the server thread,
 * then saves them at once. Each public call passes a change to persist. persist runs the change
 * against core storage and stops early if nothing was applied. Otherwise it flushes node
 * references in every level, commits a snapshot to the core file, raises a NetworkChanged event
 * and logs the operation.
 */
package dev.caltalin.infrastructure.network

import com.mojang.logging.LogUtils
import dev.caltalin.api.NexusEvent
import dev.caltalin.domain.network.NetworkPolicy
import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.server.MinecraftServer

internal class NetworkPolicyService(private val server: MinecraftServer) {
    /**
     * Succeeds only if the network has an identity and no policy yet.
     */
    fun assign(network: UUID, owner: UUID) = persist(network, "assign", owner) { data ->
        data.identities.find(network) != null && data.identities.policies.assign(network, owner)
    }

    /**
     * A null role removes the target, and the log label then reads "member:<target>:remove".
     */
    fun member(network: UUID, actor: UUID, target: UUID, role: NetworkRole?, revision: Long) =
        update(network, actor, revision, "member:$target:${role?.name ?: "remove"}") {
            it.member(actor, target, role, revision)
        }

    fun transfer(network: UUID, actor: UUID, target: UUID, revision: Long) =
        update(network, actor, revision, "transfer:$target") { it.transfer(actor, target, revision) }

    private fun update(
        network: UUID, actor: UUID, revision: Long, operation: String,
        change: (NetworkPolicy) -> NetworkPolicy?,
    ) = persist(network, operation, actor) { data ->
        val current = data.identities.policies.get(network) ?: return@persist false
        // Optimistic check: a caller who read revision 4 gets false once the policy has moved on
        // to 5, and change is never run.
        if (current.revision != revision) return@persist false
        // A null result from change means it was refused, so nothing is stored or saved.
        data.identities.policies.replace(network, current, change(current) ?: return@persist false)
    }

    private fun persist(network: UUID, operation: String, actor: UUID, change: (CoreStorageData) -> Boolean): Boolean {
        // Throws IllegalStateException if called off the server thread.
        check(server.isSameThread)
        val data = CoreStorageData.get(server)
        // When storage is unavailable or no change was made, returns false before any flush, event
        // or log.
        if (!data.available() || !change(data)) return false
        try {
            server.allLevels.forEach { it.getData(NexusAttachments.nodeReferences).flush(it) }
            server.overworld().getData(NexusAttachments.coreFile)
                .commit(server, data.snapshot(server.registryAccess()))
            // The snapshot was just committed, so storage no longer needs a separate save.
            data.isDirty = false
        } catch (failure: Exception) {
            // The in-memory change is not undone; the boundary is blocked with the message and the
            // original exception is rethrown.
            data.blockBoundary("Network policy persistence failed: ${failure.message}").also { throw failure }
        }
        val fabric = server.overworld().getData(NexusAttachments.networkFabric)
        NexusServerAccess.get(server).enqueue(
            NexusEvent.NetworkChanged(network, fabric.networkServers(network).isNotEmpty())
        )
        LogUtils.getLogger().info(
            "Nexus network access {} network={} actor={}", operation, network, actor,
        )
        return true
    }
}
