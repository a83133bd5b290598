/*
 * Checks the terminal mode NexusMenuAccess opens with and the modes it allows for terminal,
 * controller and fabricator blocks. Opening a cable returns PASS and opens nothing, and a server's
 * page on the client can switch to HOST but not to STORAGE.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.host.NexusHost
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.registry.NexusBlocks
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.world.InteractionResult
import org.junit.jupiter.api.io.TempDir

class NexusMenuAccessTest {
    @Test
    fun `each block opens the terminal in its own modes, and a cable opens nothing`(@TempDir world: Path) {
        val host = NexusHost.start(world, PrintStream(OutputStream.nullOutputStream()))
        // Slot 0, the cable, goes to 0 4 3 and slot 1, the server, to 3 4 4.
        listOf("mode creative", "give nexus_storage:cable", "give nexus_storage:server", "place 0 4 3", "select 1", "place 3 4 4")
            .forEach(host::run)
        assertEquals(TerminalMode.STORAGE, NexusMenuAccess.initialMode(NexusBlocks.terminal.get()))
        assertEquals(TerminalMode.NETWORK, NexusMenuAccess.initialMode(NexusBlocks.controller.get()))
        assertEquals(TerminalMode.DEVICE, NexusMenuAccess.initialMode(NexusBlocks.industrial.getValue("fabricator").get()))
        // A terminal allows every TerminalMode, while a controller allows only NETWORK.
        assertEquals(TerminalMode.entries, NexusMenuAccess.modes(NexusBlocks.terminal.get()))
        assertEquals(listOf(TerminalMode.NETWORK), NexusMenuAccess.modes(NexusBlocks.controller.get()))

        assertEquals(InteractionResult.PASS, NexusMenuAccess.open(host.level, BlockPos(0, 4, 3), host.player))
        // Nothing opened, so the player is still in the inventory menu.
        assertSame(host.player.inventoryMenu, host.player.containerMenu)

        // A server's page keeps to its server, host and network modes.
        host.run("use 3 4 4")
        // The view is read from the client-side player's menu, after the use command has opened
        // it.
        val menu = Minecraft.getInstance().player!!.containerMenu as NexusTerminalMenu
        assertEquals(TerminalMode.SERVERS, menu.view!!.mode)
        // STORAGE is not one of the server page's modes, so the view stays on SERVERS.
        host.run("act STORAGE")
        assertEquals(TerminalMode.SERVERS, menu.view!!.mode)
        host.run("act HOST")
        assertEquals(TerminalMode.HOST, menu.view!!.mode)
        host.stop()
    }
}
