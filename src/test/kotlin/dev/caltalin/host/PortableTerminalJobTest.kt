/*
 * Builds a network whose server at 2 4 4 is given hardware and 40 coal, then uses a portable
 * terminal three times. The first use is in the air, the second is on the server and the third is
 * in the air again. The chat lines show that the unpaired use asks for pairing first and that the
 * use on the server pairs it. The last use opens a NexusTerminalMenu with portable set, an online
 * view and the coal listed. The server block entity's own ledger must show the same 40 coal.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.StorageStatus
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class PortableTerminalJobTest {
    @Test
    fun `a portable terminal bound on the server opens the network's storage from the hand`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 8", "give nexus_storage:server", "give nexus_storage:portable_terminal",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k", "give nexus_storage:link_256", "give nexus_storage:psu_24", "give minecraft:coal 40",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5",
            "select 3", "place 2 4 4", "use 2 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 5", "close",
            "select 4", "use", "use 2 4 4", "use", "shift 2",
        ).forEach(host::run)
        val text = output.toString()
        assertTrue("[chat] gui.nexus_storage.portable.pair_first" in text, text)
        assertTrue("[chat] gui.nexus_storage.portable.paired" in text, text)

        val menu = Minecraft.getInstance().player!!.containerMenu as NexusTerminalMenu
        assertNotNull(menu.portable)
        assertEquals(StorageStatus.ONLINE, menu.view!!.status)
        // Empty rows are filtered out, leaving the coal as the single row with an amount.
        assertEquals(listOf(40L), menu.displayedRows.values.filterNot { it.empty }.map { it.amount })
        val server = host.level.getBlockEntity(BlockPos(2, 4, 4)) as ServerBlockEntity
        // This is read straight from the server's ledger rather than through the menu, so the
        // hand-held view and the stored data must agree.
        assertEquals(40L, server.record()!!.core.ledger.snapshot().stored[ResourceKey(ResourceTypeId.ITEM, "minecraft:coal")])
        host.stop()
        assertFalse("error" in output.toString(), output.toString())
    }
}
