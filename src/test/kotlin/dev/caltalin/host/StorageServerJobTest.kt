/*
 * Runs one scripted session on a started NexusHost, writes its console into a byte buffer, and
 * after host.stop() checks both the printed text and the world. The command list builds a powered
 * network with a server and loads six hardware pieces through the upper half's page. It then tries
 * to pull the board and an occupied drive, evacuates that drive and removes it. Assertions read
 * the status line and error codes from the buffer, bay contents and mounted storage from the
 * server's record, and the returned flash item from the player's inventory.
 */
package dev.caltalin.host

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class StorageServerJobTest {
    @Test
    fun `a server takes its hardware, reports its power and evacuates a full drive before it comes out`(@TempDir world: Path) {
        // The PrintStream has autoflush set, so each printed line reaches this buffer, which is
        // read after stop.
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Commands run strictly in order through host::run. Later select, use and act commands
        // depend on what earlier ones placed or opened, so reordering them changes which item is
        // held or which block is used.
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 8", "give nexus_storage:terminal", "give nexus_storage:server",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k 2", "give nexus_storage:link_16", "give nexus_storage:psu_24", "give minecraft:coal 40",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            "select 3", "place 2 4 4", "select 4", "place 3 4 4",
            // Hardware through the upper half's page: board, CPU, memory, one drive, link, PSU.
            "use 3 5 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 20", "menu",
            "act REMOVE_HARDWARE row=0", "menu", "close",
            "use 2 4 4", "shift 2", "close",
            "use 3 4 4", "shift 35", "tick 5", "act REMOVE_HARDWARE row=4", "menu",
            "act EVACUATE_DRIVE row=4", "tick 40", "act REMOVE_HARDWARE row=4", "close",
        ).forEach(host::run)
        host.stop()
        val text = output.toString()

        // The block at y 5 above the server position must be a ServerBlock that ServerBlock.lower
        // reports as not the lower half.
        val upper = host.level.getBlockState(BlockPos(3, 5, 4))
        assertTrue(upper.block is ServerBlock && !ServerBlock.lower(upper))
        // This is an exact substring match, so any change to the wording, spacing or figures of
        // the status line breaks it. The text is passed as the failure message.
        assertTrue("server READY, power 5/24, memory 0/65536" in text, text)
        // These are the two refused removals: the board first, then bay row 4 before it was
        // evacuated. The final "error:" check still passes because these lines have a space, not a
        // colon, after "error".
        assertTrue("error hardware_board_occupied" in text)
        assertTrue("error drive_occupied" in text)
        // record() is nullable, and the !! fails the test if the lower half has no record.
        val record = (host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).record()!!
        assertNull(record.items()[4])
        // single() fails if zero or two drives are mounted. The one left must sit in bay 5 and
        // hold all 40 coal given at the start.
        val drive = record.storage.mounted().single()
        assertEquals(5, drive.bay)
        assertEquals(mapOf(ResourceKey(ResourceTypeId.ITEM, "minecraft:coal") to 40L), drive.core.ledger.snapshot().stored)
        // Counts flash_4k by registry path across every inventory slot and sums the stacks, so the
        // check does not depend on which slot the item landed in.
        val flash = host.player.inventory.items.filter { BuiltInRegistries.ITEM.getKey(it.item).path == "flash_4k" }
        assertEquals(1, flash.sumOf { it.count })
        assertFalse("error:" in text, text)
    }
}
