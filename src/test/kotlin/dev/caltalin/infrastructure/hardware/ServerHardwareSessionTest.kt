/*
 * Builds a powered network with host commands, around a server at 2 4 4 with two flash drives in
 * bays 4 and 5. ServerHardwareSession.handle is then called with terminal actions on single bays,
 * and each call returns an error key, or an empty string when the action succeeds. The second test
 * switches evacuation on and off per bay with record.evacuation and runs ticks to see where stored
 * items move.
 */
package dev.caltalin.infrastructure.hardware

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusItems
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.io.TempDir

class ServerHardwareSessionTest {
    private val coal = ResourceKey(ResourceTypeId.ITEM, "minecraft:coal")

    /**
     * Holds the carried stack in memory so the test can read what an action left on the cursor.
     */
    private class Cursor(var stack: ItemStack = ItemStack.EMPTY) : CarriedItem {
        override fun read() = stack
        override fun write(stack: ItemStack) { this.stack = stack }
    }

    /** A powered server on an online network with a board, CPU, memory, two drives, link and PSU. */
    private fun network(world: Path): Pair<NexusHost, ServerBlockEntity> {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        // The server is opened with use and its parts shift-moved in; shift 34 runs twice because
        // flash_4k was given as a stack of two, and tick 5 gives the network time to come online
        // and power up.
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 8", "give nexus_storage:server", "give nexus_storage:board_compact",
            "give nexus_storage:nx_8k", "give nexus_storage:memory_64k", "give nexus_storage:flash_4k 2",
            "give nexus_storage:link_16", "give nexus_storage:psu_24",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5",
            "select 3", "place 2 4 4",
            "use 2 4 4", "shift 31", "shift 32", "shift 33", "shift 34", "shift 34", "shift 35", "shift 0", "close", "tick 5",
        ).forEach(host::run)
        return host to host.level.getBlockEntity(BlockPos(2, 4, 4)) as ServerBlockEntity
    }

    @Test
    fun `bay actions refuse a stale page, a wrong cursor and a missing drive`(@TempDir world: Path) {
        val (host, server) = network(world)
        val record = server.record()!!
        // The token is taken before any change; the removal at bay 5 changes it, so later calls
        // that pass stale are refused.
        val stale = record.token()
        // The defaults are an empty cursor and the current token, so each call changes only what
        // it checks.
        fun handle(action: TerminalAction, bay: Int, cursor: Cursor = Cursor(), page: UUID? = record.token()) =
            ServerHardwareSession.handle(server, host.player, cursor, action, bay, page)

        assertEquals(2, record.storage.mounted().size)
        assertEquals("", handle(TerminalAction.REMOVE_HARDWARE, 5)) // the empty drive comes out
        // The drive in bay 4 would be a valid removal but for the stale page token.
        assertEquals("hardware_changed", handle(TerminalAction.REMOVE_HARDWARE, 4, page = stale))
        // The cursor already holds a cable, so the removed drive has nowhere to go.
        assertEquals("cursor_full", handle(TerminalAction.REMOVE_HARDWARE, 4, Cursor(ItemStack(NexusItems.cable.get()))))
        assertEquals("hardware_cursor_empty", handle(TerminalAction.INSTALL_HARDWARE, 5))
        // Bay 5 was emptied above, so drive actions on it find nothing.
        assertEquals("drive_missing", handle(TerminalAction.EVACUATE_DRIVE, 5))
        assertEquals("drive_missing", handle(TerminalAction.TRANSPORT_DRIVE, 5))
        val cursor = Cursor(ItemStack(NexusItems.hardware.getValue("flash_4k").get()))
        // Installing from the cursor takes the drive off it and mounts it again, giving bays 4 and
        // 5.
        assertEquals("", handle(TerminalAction.INSTALL_HARDWARE, 5, cursor))
        assertTrue(cursor.stack.isEmpty)
        assertEquals(listOf(4, 5), record.storage.mounted().map { it.bay })
    }

    @Test
    fun `an evacuating drive empties into the other drives that are not evacuating`(@TempDir world: Path) {
        val (host, server) = network(world)
        val record = server.record()!!
        // The destructuring needs exactly the two mounted drives in this order.
        val (first, second) = record.storage.mounted()
        assertTrue(first.core.ledger.insert(ResourceStack(coal, 40)))

        // With both drives evacuating, neither may receive, so the coal stays put across five
        // ticks.
        record.evacuation(first.bay, true)
        record.evacuation(second.bay, true)
        host.run("tick 5")
        assertEquals(mapOf(coal to 40L), first.core.ledger.snapshot().stored) // no drive to take it

        // Once the second drive stops evacuating it becomes a target, and all 40 coal moves into
        // it.
        record.evacuation(second.bay, false)
        host.run("tick 5")
        assertTrue(first.core.ledger.snapshot().stored.isEmpty())
        assertEquals(mapOf(coal to 40L), second.core.ledger.snapshot().stored)
        // Once the drive is empty, removing it (a null key) from its bay raises no problem.
        assertEquals(null, record.changeProblem(first.bay, null))
    }
}
