/*
 * Checks how a terminal shows network storage: sorted, searched and filtered as the client
 * displays it. Every assertion reads the client player's open menu, so it depends on the last
 * command having left a NexusTerminalMenu open. The test first opens a terminal on no network,
 * then one joined to a server that holds the given items. It compares grid() after each sort,
 * search and filter action.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.StorageStatus
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.client.Minecraft
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class TerminalJobTest {
    /**
     * Throws if there is no client player or if the open menu is not a terminal menu.
     */
    private val terminal get() = Minecraft.getInstance().player!!.containerMenu as NexusTerminalMenu

    /** The grid as the client shows it: item path and amount per row. */
    private fun grid() = terminal.displayedRows.values.filterNot { it.empty }.sortedBy { it.index }
        .map { "${BuiltInRegistries.ITEM.getKey(it.item.item).path} ${it.amount}" }

    @Test
    fun `a terminal browses the network's storage, sorted, searched and filtered`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 16", "give nexus_storage:terminal", "give nexus_storage:server",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k", "give nexus_storage:link_16", "give nexus_storage:psu_24",
            "give minecraft:coal 40", "give minecraft:paper 12", "give minecraft:arrow 5",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 3", "place 2 4 4", "select 4", "place 3 4 4",
            "use 3 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "close",
            // A terminal on no network opens without storage and takes nothing.
            "select 3", "place 6 4 0", "use 6 4 0", "shift 2",
        ).forEach(host::run)
        assertEquals(StorageStatus.NO_CONTROLLER, terminal.view!!.status)
        assertEquals(emptyList(), grid())

        listOf("close", "use 2 4 4", "shift 2", "shift 3", "shift 4", "shift 29").forEach(host::run)
        assertEquals(StorageStatus.ONLINE, terminal.view!!.status)
        assertEquals(listOf("cable 16", "arrow 5", "coal 40", "paper 12"), grid()) // by name
        // A single SORT switches from name order to descending quantity: 40, 16, 12, 5.
        host.run("act SORT")
        assertEquals(listOf("coal 40", "cable 16", "paper 12", "arrow 5"), grid()) // by quantity
        // "pa" matches only paper.
        host.run("act SEARCH text=pa")
        assertEquals(listOf("paper 12"), grid())
        // "@nexus" matches the nexus_storage cable and none of the minecraft items.
        host.run("act SEARCH text=@nexus")
        assertEquals(listOf("cable 16"), grid())
        // The search is cleared before the two filter toggles. The toggles alone must then exclude
        // every stored item, giving an empty grid.
        listOf("act SEARCH text=", "act TOGGLE_RESOURCE_FILTER row=1", "act TOGGLE_RESOURCE_FILTER row=0").forEach(host::run)
        assertEquals(emptyList(), grid()) // fluids only
        host.stop()
    }
}
