/*
 * Turns a terminal mode, an optional production binding and a storage access into chat components
 * for the terminal panel. rows gives machine rows for MACHINES, or network lines paired two per
 * row for NETWORK. details gives the network lines, or for JOBS a job checkpoint breakdown, and
 * null for other modes. Both paths share networkLines and the text helper. Nothing is cached, so
 * each call rereads the core storage data and the level's topology attachment.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.network.NetworkNames
import dev.caltalin.infrastructure.network.StorageAccess
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import java.time.Instant
import java.util.UUID
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack

class TerminalInspection(private val level: ServerLevel) {
    fun rows(
        mode: TerminalMode,
        bound: WorldProductionBinding?,
        access: StorageAccess,
    ): List<TerminalPanelRow> = when (mode) {
        TerminalMode.MACHINES -> {
            // Active counts are keyed by machine id; a machine with no entry shows 0.
            val usage = bound?.machineUsage().orEmpty()
            // Machines are sorted by type, then id, so rows keep a stable order between calls; a
            // null binding yields an empty list.
            bound?.machines
                ?.sortedWith(compareBy(ProductionMachine::type, ProductionMachine::id))
                ?.map { machine ->
                    TerminalPanelRow(
                        0,
                        title = machineDisplayName(machine.type),
                        summary = Component.translatable(
                            "gui.nexus_storage.machine." + when {
                                // Crafting tables are always labelled integrated. Other machines
                                // are installed only when they have no physical position and their
                                // execution is not PHYSICAL; all the rest are physical.
                                machine.type == "minecraft:crafting_table" -> "integrated"
                                bound?.physicalMachinePosition(machine.id) == null &&
                                    machine.execution != ProductionExecution.PHYSICAL -> "installed"
                                else -> "physical"
                            },
                        ),
                        identity = machine.id,
                        item = ResourceLocation.tryParse(machine.type)?.let { ItemStack(BuiltInRegistries.ITEM[it]) } ?: ItemStack.EMPTY,
                        active = usage[machine.id] ?: 0,
                        parallelism = machine.parallelism,
                    )
                }.orEmpty()
        }
        // Pairs consecutive lines into rows, so 11 lines give 6 rows and the last row's second
        // column is empty.
        TerminalMode.NETWORK -> networkLines(bound, access).chunked(2).map { line ->
            TerminalPanelRow(0, line[0], line.getOrElse(1) { Component.empty() })
        }
        else -> emptyList()
    }

    fun details(
        mode: TerminalMode,
        target: UUID?,
        bound: WorldProductionBinding?,
        access: StorageAccess,
    ): List<Component>? = when (mode) {
        // Detail output is capped at 80 components.
        TerminalMode.NETWORK -> networkLines(bound, access).take(80)
        // Yields null, not an empty list, unless a target is given, the binding knows its job
        // record and that record's scheduler returns a checkpoint.
        TerminalMode.JOBS -> target?.let { bound?.jobRecord(it)?.scheduler?.checkpoint(it) }?.let { checkpoint ->
            buildList {
                val resources = TerminalResourceProjection(level.registryAccess())
                val job = checkpoint.view
                add(resources.name(checkpoint.plan.request.key))
                add(text("identity", job.id.toString()))
                add(Component.translatable("gui.nexus_storage.job." + job.state.name.lowercase()))
                add(text("job_amount", job.producedAmount, checkpoint.plan.request.amount))
                add(text("job_progress", job.completedSteps, job.totalSteps))
                add(text("created", Instant.ofEpochMilli(job.createdAtMillis).toString()))
                // Ticks still needed for the unfinished operations of every step, minus the ticks already spent
                val remaining = try {
                    // single needs exactly one progress entry per step id. Example: 5 operations
                    // with 2 completed at 100 ticks each gives 300, and with 40 ticks already
                    // spent the step adds 260. Overflow in addExact or multiplyExact shows "?"
                    // instead of a number.
                    checkpoint.plan.steps.fold(0L) { total, step ->
                        val progress = checkpoint.progress.single { it.id == step.id }
                        Math.addExact(
                            total,
                            Math.multiplyExact((step.operations - progress.completed).toLong(), step.recipe.durationTicks.toLong()) -
                                progress.operations.sumOf { it.ticks },
                        )
                    }.toString()
                } catch (exception: ArithmeticException) {
                    "?"
                }
                add(text("remaining_work", remaining))
                job.failure?.let { add(text("problem", it)) }
                // At most 32 operation assignments are listed. Step ids are shown one-based, and a
                // missing machine shows a dash.
                checkpoint.progress
                    .flatMap { step -> step.operations.map { step.id to it } }
                    .take(32)
                    .forEach { (step, operation) ->
                        add(text("assignment", step + 1, operation.machine?.toString() ?: "—", operation.lane, operation.ticks))
                    }
                add(text("graph"))
                // Lists up to 32 steps with one-based, sorted dependencies. The take(80) below can
                // still cut off the tail of this graph.
                checkpoint.plan.steps.take(32).forEach { step ->
                    add(
                        text(
                            "step",
                            step.id + 1,
                            step.recipe.id.value,
                            step.dependencies.sorted().joinToString { (it + 1).toString() },
                        ),
                    )
                }
            }.take(80)
        }
        else -> null
    }

    /**
     * Builds lines in a fixed order: status, network name, identity, counts, capacities, external
     * summary, topology problem and external issues.
     */
    private fun networkLines(bound: WorldProductionBinding?, access: StorageAccess): List<Component> = buildList {
        val network = access.stamp.network
        add(Component.translatable("gui.nexus_storage.status." + access.stamp.status.name.lowercase()))
        // The name line appears only when the network has an id and the core storage data holds an
        // identity for it.
        network?.id?.let { CoreStorageData.get(level.server).identities.find(it) }?.let { add(NetworkNames.display(it)) }
        add(text("identity", network?.id?.toString() ?: "—"))
        add(text("nodes", network?.nodes?.size ?: 0, access.stamp.cores.size))
        // The servers line is omitted when the binding is null or has no servers.
        bound?.servers().orEmpty().takeIf(List<ServerRecord>::isNotEmpty)?.let { servers ->
            add(text("servers", servers.size, servers.count(ServerRecord::powered)))
        }
        val stored = access.resources?.stored().orEmpty()
        // Item and fluid totals are summed with addExact, so an overflow throws
        // ArithmeticException here, which nothing in this method catches.
        add(text("capacity", stored.filter { it.key.type == ResourceTypeId.ITEM }.values.fold(0L, Math::addExact), access.capacity(ResourceTypeId.ITEM), Component.translatable("resource_type.nexus_storage.item")))
        add(text("capacity", stored.filter { it.key.type == ResourceTypeId.FLUID }.values.fold(0L, Math::addExact), access.capacity(ResourceTypeId.FLUID), "mB"))
        // Energy shows 0 of 0 when there is no binding, record or energy.
        bound?.record?.energy.let { energy -> add(text("capacity", energy?.stored() ?: 0L, energy?.capacity() ?: 0L, "FE")) }
        // External data from the storage access takes precedence over the binding's resources.
        val external = access.resources?.external ?: bound?.resources()?.external
        add(
            text(
                "external",
                external?.storages?.size ?: 0,
                external?.machines?.size ?: 0,
                external?.issueCount ?: 0,
            ),
        )
        add(text("loaded_topology"))
        // A topology problem text is cut to 256 characters.
        level.getData(NexusAttachments.topology).problem()?.let { add(text("problem", it.take(256))) }
        external?.issues?.forEach { issue ->
            add(Component.translatable("gui.nexus_storage.external." + issue.reason, issue.address, issue.detail))
        }
        val issueCount = external?.issueCount ?: 0
        // Adds a "more" line when issueCount exceeds the listed issues, e.g. 7 counted and 5
        // listed adds 2.
        if (issueCount > (external?.issues?.size ?: 0)) add(text("more", issueCount - (external?.issues?.size ?: 0)))
    }

    /**
     * Every inspect line uses a key under gui.nexus_storage.inspect with positional arguments.
     */
    private fun text(key: String, vararg arguments: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.inspect.$key", *arguments)
}
