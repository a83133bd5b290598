/*
 * Uses a portable terminal on a cable, on a server away from any controller and on a controller
 * with no link card, then checks the printed result lines and chat keys and that the terminal
 * stays unbound.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.host.NexusHost
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

class PortableTerminalItemTest {
    @Test
    fun `binding needs a server or controller of a controlled network with a link card`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf(
            "mode creative", "give nexus_storage:portable_terminal", "give nexus_storage:controller", "give nexus_storage:server",
            "give nexus_storage:cable 4", "select 1", "place 0 4 4", "select 3", "place 1 4 4", "select 2", "place -2 4 1",
            "select 0", "use 1 4 4", "use -2 4 1", "use 0 4 4",
        ).forEach(host::run)
        val lines = output.toString().lines()
        // Only output from the first use on is compared, with blank lines and echoed commands
        // dropped.
        assertEquals(
            listOf("PASS", "FAIL", "[chat] gui.nexus_storage.wireless.controller_required", "FAIL", "[chat] gui.nexus_storage.portable.link_required"),
            lines.dropWhile { it != "> use 1 4 4" }.filterNot { it.isEmpty() || it.startsWith(">") },
        )
        // None of the three uses bound the terminal in slot 0.
        assertNull(PortableTerminalKey.read(host.player.inventory.getItem(0), 0))
        host.stop()
    }
}
