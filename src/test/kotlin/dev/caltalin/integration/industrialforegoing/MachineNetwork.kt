package dev.caltalin.integration.industrialforegoing

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.host.NexusHost
import dev.caltalin.host.productionNetwork
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.extension.NexusExtensions
import java.nio.file.Path
import net.minecraft.core.BlockPos

/**
 * The production network with [items] stored and each of [machines] at x 4 4 from x = 4 up, in front of an external
 * interface in machine mode at x 4 5 and given 100 000 FE; the terminal is left open.
 */
fun machineNetwork(world: Path, machines: List<String>, vararg items: String): NexusHost =
    productionNetwork(world, *items).also { host ->
        listOf("close", "mode survival", "tp 6 4 1", "select 2", "place 3 4 6").forEach(host::run)
        // Each machine gets its own cable, interface and FE, one column further east than the
        // last.
        machines.forEachIndexed { index, machine ->
            val x = 4 + index
            // Two presses of the mode button put the interface into machine mode.
            listOf("select 2", "place $x 4 6", "give nexus_storage:external_interface", "select 5", "place $x 4 5", "give $machine",
                "place $x 4 4", "energy $x 4 4 up insert 100000", "use $x 4 5", "act INTERFACE_MODE", "act INTERFACE_MODE", "close",
            ).forEach(host::run)
        }
        // The terminal is reopened and left open for the tests.
        host.run("use 2 4 4")
    }

/** Confirms a job of one [item] found by its name on the crafting page. */
fun NexusHost.craft(item: String) =
    listOf("act CRAFTING", "act SEARCH text=$item", "tick 20", "act PREVIEW row=0 qty=1", "act CONFIRM").forEach(::run)

/** The network's stored resources by id. */
val NexusHost.stored get() =
    AggregatedStorage((level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored().mapKeys { it.key.id }

/** The ids of the recipes the extensions offer for [capabilities]. */
fun offered(vararg capabilities: ProductionCapabilityId) = NexusExtensions.registry.recipes(capabilities.toSet()).map { it.id.value }
