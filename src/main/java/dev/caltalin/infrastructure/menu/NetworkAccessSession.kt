/*
 * Keeps one player's open network access screen in sync with the server. handle checks an incoming
 * action, throttles it through the player's traffic attachment and resolves the target player by
 * online name or by UUID string. It then asks NetworkPolicyService to change membership and stores
 * any error for 60 ticks. refresh builds a state tag and sends it only when the policy revision
 * differs from the one last sent. Setting sent to null forces the next refresh to send.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.infrastructure.network.NetworkAccessAction
import dev.caltalin.infrastructure.network.NetworkAccessState
import dev.caltalin.infrastructure.network.NetworkPolicyService
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments

import java.util.Locale
import java.util.UUID

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.neoforged.neoforge.network.PacketDistributor

import net.minecraft.server.level.ServerPlayer

/** Etat d'une session de l'ecran d'acces reseau. */
class NetworkAccessSession(
    private val menu: Int,
    private val session: UUID,
    private val network: UUID,
    private val player: ServerPlayer,
) {
    /**
     * The policy revision last sent to the client; null means unsent.
     */
    private var sent: Long? = null
    private var error = ""
    private var errorUntil = 0L

    fun handle(payload: NetworkAccessAction) {
        if (payload.network != network || payload.menu != menu || payload.session != session) return
        // Accepts roles -1 to 2; getOrNull turns -1, or any index past the enum, into a null role.
        if (payload.role !in -1..<3 || payload.target.length > 48) return
        // When the claim fails, the action is dropped silently.
        if (!player.getData(NexusAttachments.terminalTraffic).claimCommand()) return
        // An offline player given by name resolves to null and becomes unknown_player.
        val target = player.server.playerList.getPlayerByName(payload.target)?.uuid
            ?: runCatching { UUID.fromString(payload.target) }.getOrNull()
        error = when {
            target == null -> "unknown_player"
            !NetworkPolicyService(player.server).member(network, player.uuid, target,
                NetworkRole.entries.getOrNull(payload.role), payload.revision) -> "permission_denied"
            else -> ""
        }
        // 60 ticks is three seconds at the normal 20 ticks per second.
        errorUntil = player.level().gameTime + 60
        // Clearing sent makes refresh send even if the revision did not change, so the error
        // reaches the client.
        sent = null
        refresh()
    }

    fun refresh() {
        // Once the error expires, it is cleared and sent is reset so the cleared state is pushed
        // too.
        if (error.isNotEmpty() && player.level().gameTime >= errorUntil) {
            error = ""
            sent = null
        }
        val policies = CoreStorageData.get(player.server).identities.policies
        val policy = policies[network]
        // -1 stands for a network without a policy.
        val revision = policy?.revision ?: -1L
        if (sent == revision) return
        sent = revision
        val tag = CompoundTag().apply {
            putLong("revision", revision)
            putUUID("network", network)
            putString("status", when {
                policy != null -> "private"
                policies.requiresOwner(network) -> "unassigned"
                else -> "legacy"
            })
            // Only the policy owner is marked as admin.
            putBoolean("admin", policy?.owner == player.uuid)
            putString("error", error)
            if (policy != null) {
                putString("owner", name(policy.owner))
                put("members", ListTag().apply {
                    for ((id, role) in policy.members) {
                        add(CompoundTag().apply {
                            putUUID("id", id)
                            putString("name", name(id))
                            putString("role", role.name.lowercase(Locale.ROOT))
                        })
                    }
                })
            }
        }
        PacketDistributor.sendToPlayer(player, NetworkAccessState(menu, session, tag))
    }

    /**
     * Players who are not online are shown by their UUID string.
     */
    private fun name(id: UUID) = player.server.playerList.getPlayer(id)?.gameProfile?.name ?: id.toString()
}
