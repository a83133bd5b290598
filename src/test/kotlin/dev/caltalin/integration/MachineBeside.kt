package dev.caltalin.integration

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.host.NexusHost
import dev.caltalin.host.productionNetwork
import dev.caltalin.host.terminal
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries

/**
 * The network of host/example.txt with [items] deposited, an external interface in machine mode at 4 4 5 and [machine]
 * placed in front of it at 4 4 4, the terminal open on its crafting page.
 */
fun machineBeside(world: Path, machine: String, vararg items: String): NexusHost =
    productionNetwork(world, *items).also { host ->
        listOf("close", "give nexus_storage:external_interface", "give $machine", "select 2", "place 3 4 6", "place 4 4 6", "select 5",
            "place 4 4 5", "select 6", "place 4 4 4", "use 4 4 5", "act INTERFACE_MODE", "act INTERFACE_MODE", "close", "use 2 4 4",
            "act CRAFTING", "tick 20").forEach(host::run)
    }

/** The items the open terminal's page lists. */
fun rows(): Set<String> = terminal.displayedRows.values.map { BuiltInRegistries.ITEM.getKey(it.item.item).toString() }.toSet()

/** What the network's server stores, by resource id. */
fun NexusHost.stored(): Map<String, Long> =
    AggregatedStorage((level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored().mapKeys { it.key.id }
