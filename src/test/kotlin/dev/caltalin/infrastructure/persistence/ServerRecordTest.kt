/*
 * Drives ServerRecord hardware slots in a started NexusHost: a server block is placed and its
 * record changed directly. changeProblem returns null when a change would be accepted and
 * otherwise a key naming what blocks it; change applies the swap and returns what was removed.
 * Drives are mounted as storage, and transport removal yields a stamped drive key that carries its
 * contents to another bay.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class ServerRecordTest {
    private fun nexus(name: String) = ResourceKey(ResourceTypeId.ITEM, "nexus_storage:$name")
    private val coal = ResourceKey(ResourceTypeId.ITEM, "minecraft:coal")

    /** A lone server placed by the player; its record is changed directly. */
    private fun server(world: Path): ServerRecord {
        // Output is discarded; only world state is inspected.
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        listOf("mode creative", "give nexus_storage:server", "place 3 4 4").forEach(host::run)
        // record() is nullable; the server placed at 3 4 4 is expected to have one.
        return (host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).record()!!
    }

    @Test
    fun `a hardware change names what blocks it`(@TempDir world: Path) {
        val record = server(world)
        // Slot 99 lies outside the record's slots.
        assertEquals("hardware_slot", record.changeProblem(99, nexus("nx_8k")))
        assertEquals("hardware_incompatible", record.changeProblem(1, nexus("nx_8k"))) // no board yet
        // Slot 0 takes the board; with it fitted, slot 1 accepts an nx_8k.
        record.change(0, nexus("board_compact"))
        record.change(1, nexus("nx_8k"))
        assertEquals("hardware_incompatible", record.changeProblem(4, nexus("psu_24"))) // wrong kind for a drive bay
        assertEquals("hardware_incompatible", record.changeProblem(4, coal)) // not hardware at all
        assertEquals("hardware_incompatible", record.changeProblem(6, nexus("link_1k"))) // newer than the board allows
        assertEquals("hardware_occupied", record.changeProblem(1, nexus("nx_8k")))
        // The board cannot leave while slot 1 is filled; once slot 1 is emptied below, removing it
        // raises no problem.
        assertEquals("hardware_board_occupied", record.changeProblem(0, null))
        // Bay 4 is empty, so there is no drive to remove.
        assertEquals("drive_missing", record.changeProblem(4, null))
        // change returns the key it removed.
        assertEquals(nexus("nx_8k"), record.change(1, null))
        assertNull(record.changeProblem(0, null))
    }

    @Test
    fun `a drive holding resources leaves only by transport, and its stamp mounts it once with its contents`(@TempDir world: Path) {
        val record = server(world)
        record.change(0, nexus("board_compact"))
        record.change(4, nexus("flash_4k"))
        // The drive in bay 4 is the only mounted one, and it must accept 40 coal.
        assertTrue(record.storage.mounted().single().core.ledger.insert(ResourceStack(coal, 40)))

        // A drive holding resources blocks plain removal.
        assertEquals("drive_occupied", record.changeProblem(4, null))
        assertNull(record.changeProblem(4, null, transport = true))
        // Transport removal returns a stamped key with the drive's id and unmounts the drive.
        val stamped = record.change(4, null, transport = true)!!
        assertEquals(nexus("flash_4k").id, stamped.id)
        assertTrue(record.storage.mounted().isEmpty())

        assertNull(record.changeProblem(5, stamped))
        record.change(5, stamped)
        // Bay 5 mounts the stamped drive with its 40 coal.
        assertEquals(mapOf(coal to 40L), record.storage.mounted().single { it.bay == 5 }.core.ledger.snapshot().stored)
        assertEquals("drive_stale", record.changeProblem(4, stamped)) // a copy of the old stamp
    }
}
