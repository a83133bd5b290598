/*
 * Registers operator-only (permission level 2) /nexus subcommands that inspect and repair
 * production state in CoreStorageData. They list detached host ids and non-terminal crafting jobs,
 * issue a host recovery reference to the calling player, and cancel a job by UUID. Listings return
 * the full match count, and actions return 1 on success and 0 on failure. A cancelled job is then
 * pushed to machines in every loaded level and to the NexusEvent queue.
 */
package dev.caltalin.infrastructure.command

import dev.caltalin.api.NexusEvent
import dev.caltalin.application.crafting.publicJob
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.RegisterCommandsEvent

object ProductionRecoveryCommands {
    fun register(event: RegisterCommandsEvent) {
        event.dispatcher.register(
            Commands.literal("nexus")
                .requires { it.hasPermission(2) }
                .then(Commands.literal("detachedhosts").executes { context ->
                    val server = context.source.server
                    val data = CoreStorageData.get(server)
                    val ids = data.production.detachedHostIds()
                    context.source.sendSuccess({ Component.translatable("command.nexus_storage.detached_hosts", ids.size) }, false)
                    // Chat output stops at 100 ids while the result stays the full count, so 250
                    // detached hosts print 100 lines and return 250.
                    ids.take(100).forEach { id -> context.source.sendSuccess({ Component.literal(id.toString()) }, false) }
                    ids.size
                })
                .then(Commands.literal("recoverhost").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                    val id = UuidArgument.getUuid(context, "id")
                    // Throws a command error when run from a non-player source such as the
                    // console, since issue needs a player.
                    val player = context.source.playerOrException
                    if (PortableReferenceRecovery.issue(player, PortableOwnerKind.HOST, id)) {
                        context.source.sendSuccess({ Component.translatable("command.nexus_storage.host_recovered", id.toString()) }, true)
                        1
                    } else {
                        context.source.sendFailure(Component.translatable("command.nexus_storage.reference_unavailable"))
                        0
                    }
                }))
                .then(Commands.literal("jobs").executes { context ->
                    val server = context.source.server
                    val data = CoreStorageData.get(server)
                    // Jobs from every network's scheduler are gathered, and only those whose state
                    // is not terminal are kept.
                    val jobs = data.production.networks().flatMap { it.scheduler.views() }.filter { !it.state.terminal }
                    context.source.sendSuccess({ Component.translatable("command.nexus_storage.active_jobs", jobs.size) }, false)
                    // The label key comes from the state's lowercased enum name, so each state
                    // needs a matching gui.nexus_storage.job.* translation.
                    jobs.take(100).forEach { job -> context.source.sendSuccess({ Component.translatable("command.nexus_storage.job_state", job.id.toString(), Component.translatable("gui.nexus_storage.job.${job.state.name.lowercase()}")) }, false) }
                    jobs.size
                })
                .then(Commands.literal("canceljob").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                    val server = context.source.server
                    val data = CoreStorageData.get(server)
                    val id = UuidArgument.getUuid(context, "id")
                    // Short-circuits, so cancelJob is not attempted while the storage data reports
                    // unavailable, and both cases give the same failure message.
                    if (!data.available() || !data.production.cancelJob(id)) {
                        context.source.sendFailure(Component.translatable("command.nexus_storage.job_unavailable"))
                        0
                    } else {
                        // This lookup runs after cancelling, so the job must still be held by its
                        // scheduler; single throws if no network, or more than one, knows the id.
                        val owner = data.production.networks().single { it.scheduler.job(id) != null }
                        val job = owner.scheduler.job(id)!!
                        // Resync machine activity for the owning network in every loaded level
                        server.allLevels.forEach { level -> level.getData(NexusAttachments.production).known(owner.network)?.synchronizeMachineActivity() }
                        NexusServerAccess.get(server).enqueue(NexusEvent.JobChanged(owner.network, job.publicJob()))
                        // Passing true also broadcasts the new state to other operators, unlike
                        // the listings, which pass false.
                        context.source.sendSuccess({ Component.translatable("command.nexus_storage.job_state", id.toString(), Component.translatable("gui.nexus_storage.job.${job.state.name.lowercase()}")) }, true)
                        1
                    }
                }))
        )
    }
}
