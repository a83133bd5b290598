/*
 * Adds more operator-only /nexus subcommands for wireless links, storage servers and drives that
 * have lost their owner. Brigadier merges a literal registered again under the same name, so these
 * sit beside the production subcommands as children of one /nexus node. Listing commands filter
 * CoreStorageData records and print up to 100 ids while returning the full count. Recover commands
 * pass a UUID and the calling player to the matching recovery helper. On success they return 1
 * with no chat message from this code, and on failure they report reference_unavailable and return
 * 0.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.RegisterCommandsEvent

object ServerRecoveryCommands {
    fun register(event: RegisterCommandsEvent) {
        event.dispatcher.register(
            Commands.literal("nexus")
                .requires { it.hasPermission(2) }
                .then(Commands.literal("detachedwireless").executes { context ->
                    val server = context.source.server
                    // Detached here means whatever WirelessReferenceRecovery.recoverable accepts
                    // for the record on this server.
                    val records = CoreStorageData.get(server).wireless.all().filter { WirelessReferenceRecovery.recoverable(server, it) }
                    context.source.sendSuccess({ Component.translatable("command.nexus_storage.detached_wireless", records.size) }, false)
                    records.take(100).forEach { record -> context.source.sendSuccess({ Component.literal(record.id.toString()) }, false) }
                    records.size
                })
                .then(Commands.literal("recoverwireless").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                    val player = context.source.playerOrException
                    val id = UuidArgument.getUuid(context, "id")
                    if (WirelessReferenceRecovery.issue(player, id)) {
                        1
                    } else {
                        context.source.sendFailure(Component.translatable("command.nexus_storage.reference_unavailable"))
                        0
                    }
                }))
                .then(Commands.literal("detachedservers").executes { context ->
                    val server = context.source.server
                    // A hardware owner record counts as detached only when its owner field is
                    // null.
                    val records = CoreStorageData.get(server).hardware.owners().filter { it.owner == null }
                    context.source.sendSuccess({ Component.translatable("command.nexus_storage.detached_servers", records.size) }, false)
                    records.take(100).forEach { record -> context.source.sendSuccess({ Component.literal(record.id.toString()) }, false) }
                    records.size
                })
                .then(Commands.literal("detacheddrives").executes { context ->
                    val server = context.source.server
                    // A drive is listed only if it is neither in a server nor held by an owned
                    // core, so either link alone keeps it off the list.
                    val records = CoreStorageData.get(server).hardware.drives.all().filter { it.server == null && it.core.owner == null }
                    context.source.sendSuccess({ Component.translatable("command.nexus_storage.detached_drives", records.size) }, false)
                    records.take(100).forEach { record -> context.source.sendSuccess({ Component.literal(record.id.toString()) }, false) }
                    records.size
                })
                .then(Commands.literal("recoverdrive").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                    val player = context.source.playerOrException
                    val id = UuidArgument.getUuid(context, "id")
                    if (DriveReferenceRecovery.issue(player, id)) {
                        1
                    } else {
                        context.source.sendFailure(Component.translatable("command.nexus_storage.reference_unavailable"))
                        0
                    }
                }))
                .then(Commands.literal("recoverserver").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                    val player = context.source.playerOrException
                    val id = UuidArgument.getUuid(context, "id")
                    // Servers go through the same portable-reference path as hosts and are told
                    // apart only by PortableOwnerKind.SERVER.
                    if (PortableReferenceRecovery.issue(player, PortableOwnerKind.SERVER, id)) {
                        1
                    } else {
                        context.source.sendFailure(Component.translatable("command.nexus_storage.reference_unavailable"))
                        0
                    }
                }))
        )
    }
}
