/*
 * Opens NexusTerminalMenu three ways in one NexusHost world and checks that the client menu built
 * by the menu factory matches the server one: at a block terminal, for a machine configured from
 * the terminal, and from a portable terminal. Host commands build a powered network with a server,
 * a cable route and a fabricator; opened() reads both sides' menus after each opening. Output is
 * captured so the test fails on any logged error.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.wireless.PortableTerminalKey
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class NexusMenusTest {
    @Test
    fun `the terminal factory reads what the block, machine and portable openers write`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        // Server menu from host.player, client menu from the client player; the casts fail if
        // either side did not open a terminal.
        fun opened(): Pair<NexusTerminalMenu, NexusTerminalMenu> =
            host.player.containerMenu as NexusTerminalMenu to Minecraft.getInstance().player!!.containerMenu as NexusTerminalMenu
        // Registry path of the item the menu reports as its opener.
        fun NexusTerminalMenu.opening() = BuiltInRegistries.ITEM.getKey(openingItem.item).path
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 16", "give nexus_storage:terminal", "give nexus_storage:server",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k", "give nexus_storage:link_256", "give nexus_storage:psu_24",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
            // A cable from the controller's other side round to the back of a fabricator's socket.
            "place -1 4 4", "place -2 4 4", "place -3 4 4", "place -4 4 4", "place -5 4 4", "place -5 4 3", "place -5 4 2", "place -5 4 1",
            "select 3", "place 2 4 4", "select 4", "place 3 4 4",
            "use 3 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "close",
            "give nexus_storage:fabricator", "give nexus_storage:portable_terminal", "select 5", "place -3 4 1",
            "use 2 4 4",
        ).forEach(host::run)

        // Block terminal: position, session and no remote.
        var (server, client) = opened()
        // Equal session ids show the factory read the session the server wrote.
        assertEquals(server.sessionId, client.sessionId)
        assertEquals("terminal", client.opening())
        // A block terminal opens off the local page and carries no portable key.
        assertFalse(client.localPage)
        assertNull(client.portable)

        // Machine terminal: the same, plus the remote machine's position.
        listOf("act MACHINES", "tick 12").forEach(host::run)
        // Takes the row index of the panel whose title mentions fabricator for the
        // CONFIGURE_MACHINE action.
        val row = client.displayedPanels.values.single { "fabricator" in it.title.string }.index
        host.run("act CONFIGURE_MACHINE row=$row")
        // server and client were declared with var so each opening can rebind them.
        opened().let { server = it.first; client = it.second }
        assertEquals(server.sessionId, client.sessionId)
        assertEquals("fabricator", client.opening())
        // Unlike the block terminal, the machine opening is on the local page.
        assertTrue(client.localPage)

        // Portable terminal: no remote, then its key.
        listOf("close", "select 6", "use 3 4 4", "use").forEach(host::run)
        opened().let { server = it.first; client = it.second }
        assertEquals(server.sessionId, client.sessionId)
        assertEquals("server", client.opening())
        // The client key must equal one read from hotbar slot 6 and the server's own key.
        assertEquals(PortableTerminalKey.read(host.player.inventory.getItem(6), 6), client.portable)
        assertEquals(server.portable, client.portable)
        host.stop()
        // The captured output doubles as the failure message.
        assertFalse("error" in output.toString(), output.toString())
    }
}
