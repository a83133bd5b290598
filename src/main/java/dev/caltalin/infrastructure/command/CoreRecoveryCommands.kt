/*
 * Registers the operator-only /nexus command tree for inspecting storage state and recovering
 * portable references. transfers reports the overworld boundary diagnostic, detachedcores and
 * orphanedowners list ids, and recovercore hands the running player a reference for a core. Each
 * listing sends its total first, then at most 100 entries, and returns the total as the command
 * result. Recovery goes through PortableReferenceRecovery.issue with PortableOwnerKind.CORE and
 * needs a player as the command source.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.RegisterCommandsEvent

internal object CoreRecoveryCommands {

    fun register(event: RegisterCommandsEvent) {
        // Brigadier merges a registered literal into an existing root node of the same name, so
        // other registrations of "nexus" add their subcommands beside these.
        event.dispatcher.register(
            Commands.literal("nexus")
                .requires { it.hasPermission(Commands.LEVEL_GAMEMASTERS) }
                .then(
                    Commands.literal("transfers").executes { context ->
                        val status = context.source.server.overworld()
                            .getData(NexusAttachments.boundaries)
                            .diagnostic()
                        // The false flag keeps the reply with the sender and does not echo it to
                        // other operators; the supplier builds the message only when it is sent.
                        context.source.sendSuccess(
                            {
                                // When diagnostic returns null, the no_pending_transfer
                                // translation is sent instead of a literal line.
                                status
                                    ?.let(Component::literal)
                                    ?: Component.translatable("command.nexus_storage.no_pending_transfer")
                            },
                            false
                        )
                        1
                    }
                )
                .then(
                    Commands.literal("detachedcores").executes { context ->
                        val data = CoreStorageData.get(context.source.server)
                        val ids = data.detachedIds()
                        context.source.sendSuccess(
                            { Component.translatable("command.nexus_storage.detached_cores", ids.size) },
                            false
                        )
                        // Only the first 100 ids are printed, while the header and the return
                        // value still give the full size: 250 detached cores print 100 lines and
                        // return 250.
                        for (id in ids.take(100)) {
                            context.source.sendSuccess({ Component.literal(id.toString()) }, false)
                        }
                        // Returning the count makes it the command result, which /execute store
                        // and command blocks can read.
                        ids.size
                    }
                )
                .then(
                    Commands.literal("orphanedowners").executes { context ->
                        val owners = PortableReferenceRecovery.orphaned(context.source.server)
                        context.source.sendSuccess(
                            { Component.translatable("command.nexus_storage.orphaned_owners", owners.size) },
                            false
                        )
                        for (owner in owners.take(100)) {
                            context.source.sendSuccess(
                                {
                                    // owner.location.position is a packed long, and BlockPos.of
                                    // unpacks it into x, y, z for display.
                                    Component.literal(
                                        "${owner.kind} ${owner.id} ${owner.location.dimension} " +
                                            BlockPos.of(owner.location.position)
                                    )
                                },
                                false
                            )
                        }
                        owners.size
                    }
                )
                .then(
                    Commands.literal("recovercore")
                        .then(
                            Commands.argument("id", UuidArgument.uuid()).executes { context ->
                                val player = context.source.playerOrException
                                val id = UuidArgument.getUuid(context, "id")
                                // playerOrException above throws a command error for sources that
                                // are not players, such as the console, so issue is only reached
                                // with a real player inventory.
                                if (
                                    !PortableReferenceRecovery.issue(player, PortableOwnerKind.CORE, id)
                                ) {
                                    context.source.sendFailure(
                                        Component.translatable(
                                            "command.nexus_storage.reference_unavailable"
                                        )
                                    )
                                    // A result of 0 marks failure, and issue only returns a
                                    // boolean, so one generic message covers every refusal.
                                    return@executes 0
                                }
                                // Unlike the listings, success is sent with the true flag, so
                                // other operators and the server log see that a core reference was
                                // handed out.
                                context.source.sendSuccess(
                                    {
                                        Component.translatable(
                                            "command.nexus_storage.core_recovered",
                                            id.toString()
                                        )
                                    },
                                    true
                                )
                                1
                            }
                        )
                )
        )
    }
}
