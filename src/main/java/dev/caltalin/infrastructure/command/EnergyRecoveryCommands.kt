/*
 * Adds detachedenergy and recoverenergy subcommands to the operator-only /nexus root, working on
 * the energy entries of CoreStorageData. The listing reports how many energy ids are detached,
 * prints at most the first 100, and returns the count. Recovery passes the given UUID with
 * PortableOwnerKind.ENERGY to PortableReferenceRecovery.issue and returns 1 on success or 0 on
 * refusal.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.RegisterCommandsEvent

internal object EnergyRecoveryCommands {

    fun register(event: RegisterCommandsEvent) {
        // Brigadier merges this literal with any other "nexus" registration, so these subcommands
        // sit beside the core ones under one root.
        event.dispatcher.register(
            Commands.literal("nexus")
                .requires { it.hasPermission(Commands.LEVEL_GAMEMASTERS) }
                .then(
                    Commands.literal("detachedenergy").executes { context ->
                        val ids = CoreStorageData.get(context.source.server).energy.detachedIds()
                        context.source.sendSuccess(
                            { Component.translatable("command.nexus_storage.detached_energy", ids.size) },
                            false
                        )
                        // With 30 detached entries, all 30 are printed; with 250, only the first
                        // 100 are, though the header and the result still say 250.
                        for (id in ids.take(100)) {
                            context.source.sendSuccess({ Component.literal(id.toString()) }, false)
                        }
                        ids.size
                    }
                )
                .then(
                    Commands.literal("recoverenergy")
                        .then(
                            Commands.argument("id", UuidArgument.uuid()).executes { context ->
                                val id = UuidArgument.getUuid(context, "id")
                                // Here the UUID is parsed before the player lookup, which throws a
                                // command error when the source is the console or a command block.
                                val player = context.source.playerOrException
                                if (
                                    !PortableReferenceRecovery.issue(player, PortableOwnerKind.ENERGY, id)
                                ) {
                                    // A refusal returns 0 with one generic message, because issue
                                    // reports only a boolean and gives no reason.
                                    context.source.sendFailure(
                                        Component.translatable(
                                            "command.nexus_storage.reference_unavailable"
                                        )
                                    )
                                    return@executes 0
                                }
                                // Success is sent with the true flag, so other operators and the
                                // server log see the recovery, unlike the listing above.
                                context.source.sendSuccess(
                                    {
                                        Component.translatable(
                                            "command.nexus_storage.energy_recovered",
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
