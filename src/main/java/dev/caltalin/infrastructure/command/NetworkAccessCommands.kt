/*
 * Registers the /nexusaccess command tree, which shows and edits access policies for storage
 * networks keyed by UUID. "here" resolves the network of the block the player is looking at, and a
 * bare network UUID prints its summary through show. member, revoke and transfer read the stored
 * policy revision and pass it to NetworkPolicyService along with the acting player. assign is
 * limited to permission level 2 and sets an owner. Handlers return 1 on success and 0 otherwise,
 * and failed sends the denial message.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.network.NetworkRole
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.network.NetworkPolicyService
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.util.Locale
import java.util.UUID
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.GameProfileArgument
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.minecraft.world.phys.BlockHitResult
import net.neoforged.neoforge.event.RegisterCommandsEvent

internal object NetworkAccessCommands {
    fun register(event: RegisterCommandsEvent) {
        // This node is built once so the member, revoke and transfer branches can hang off the
        // same "network" argument before it is attached under "nexusaccess".
        val network = Commands.argument("network", UuidArgument.uuid()).executes { show(it.source, UuidArgument.getUuid(it, "network")) }
        // Each NetworkRole entry becomes its own literal, lowercased with Locale.ROOT so the
        // command text does not change with the server locale.
        network.then(Commands.literal("member").then(Commands.argument("player", GameProfileArgument.gameProfile()).also { target ->
            NetworkRole.entries.forEach { role ->
                target.then(Commands.literal(role.name.lowercase(Locale.ROOT)).executes {
                    val actor = it.source.playerOrException
                    val id = UuidArgument.getUuid(it, "network")
                    // A selector matching zero or several profiles returns 0 without any message.
                    val profile = GameProfileArgument.getGameProfiles(it, "player").singleOrNull() ?: return@executes 0
                    // A network with no stored policy is reported as denied, and the policy's
                    // current revision is handed to the service with the change.
                    val policy = CoreStorageData.get(actor.server).identities.policies.get(id) ?: return@executes failed(it.source)
                    report(it.source, NetworkPolicyService(actor.server).member(id, actor.uuid, profile.id, role, policy.revision))
                })
            }
        }))
        // revoke and transfer share one handler, and the operation string chooses which service
        // call runs.
        listOf("revoke", "transfer").forEach { operation -> network.then(Commands.literal(operation).then(Commands.argument("player", GameProfileArgument.gameProfile()).executes {
            val actor = it.source.playerOrException
            val id = UuidArgument.getUuid(it, "network")
            val target = GameProfileArgument.getGameProfiles(it, "player").singleOrNull()?.id ?: return@executes 0
            val policy = CoreStorageData.get(actor.server).identities.policies.get(id) ?: return@executes failed(it.source)
            // Revoking is a membership update with no role.
            report(it.source, if (operation == "transfer") NetworkPolicyService(actor.server).transfer(id, actor.uuid, target, policy.revision)
            else NetworkPolicyService(actor.server).member(id, actor.uuid, target, null, policy.revision))
        })) }
        event.dispatcher.register(Commands.literal("nexusaccess")
            .then(Commands.literal("here").executes {
                val player = it.source.playerOrException
                // Only a block hit within 8 blocks counts, and fluids are ignored; any other pick
                // result returns 0 silently.
                val hit = player.pick(8.0, 0f, false) as? BlockHitResult ?: return@executes 0
                // A block without a network identity is reported as denied.
                val id = NetworkAuthorization.identity(player.serverLevel(), hit.blockPos) ?: return@executes failed(it.source)
                show(it.source, id)
            })
            .then(network)
            .then(Commands.literal("assign").requires { it.hasPermission(2) }.then(Commands.argument("network", UuidArgument.uuid()).then(Commands.argument("owner", GameProfileArgument.gameProfile()).executes {
                val owner = GameProfileArgument.getGameProfiles(it, "owner").singleOrNull()?.id ?: return@executes 0
                report(it.source, NetworkPolicyService(it.source.server).assign(UuidArgument.getUuid(it, "network"), owner))
            })))
        )
    }

    private fun show(source: CommandSourceStack, id: UUID): Int {
        // Level 2 sources skip the ADMINISTER check; everyone else needs that permission on this
        // network.
        if (!source.hasPermission(2) && !NetworkAuthorization.permits(source.level, id, source.player?.uuid, NetworkPermission.ADMINISTER)) return failed(source)
        val data = CoreStorageData.get(source.server)
        // An unknown network gives the same denial as missing permission.
        if (data.identities.find(id) == null) return failed(source)
        val policy = data.identities.policies.get(id)
        // If a policy has an owner, that UUID is shown; otherwise the text is "unassigned" when
        // requiresOwner is true and "legacy" when it is false.
        val owner = policy?.owner?.toString() ?: if (data.identities.policies.requiresOwner(id)) "unassigned" else "legacy"
        source.sendSuccess({ Component.translatable("command.nexus_storage.access.summary", id.toString(), owner) }, false)
        // Each member gets a line with its translated role label, and a network without a policy
        // lists no members.
        policy?.members?.forEach { (member, role) -> source.sendSuccess({ Component.literal("$member: ").append(Component.translatable("gui.nexus_storage.access.${role.name.lowercase(Locale.ROOT)}")) }, false) }
        return 1
    }

    /**
     * true lets the success message be logged to operators, not only the sender.
     */
    private fun report(source: CommandSourceStack, success: Boolean) = if (success) 1.also { source.sendSuccess({ Component.translatable("command.nexus_storage.access.updated") }, true) } else failed(source)
    /**
     * Every rejection reuses the permission-denied text, even when the cause is a missing network
     * or policy.
     */
    private fun failed(source: CommandSourceStack): Int = 0.also { source.sendFailure(Component.translatable("gui.nexus_storage.error.permission_denied")) }
}
