/*
 * Checks PortableTerminalKey, read from the bound portable terminal's stack and from a network
 * buffer, and whether it stays valid. bound() builds a controller and a server fitted with a link
 * card and binds the terminal in hotbar slot 4; each test then moves the player or the stack and
 * watches valid, server and the host output.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.host.NexusHost
import io.netty.buffer.Unpooled
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.io.TempDir

class PortableTerminalKeyTest {
    /** A controller and a server with a local link; the portable terminal in hotbar slot 4 is bound on the server. */
    private fun bound(world: Path, output: ByteArrayOutputStream = ByteArrayOutputStream()): NexusHost {
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf(
            "mode creative", "give nexus_storage:controller", "give nexus_storage:creative_energy_source",
            "give nexus_storage:cable 8", "give nexus_storage:server", "give nexus_storage:portable_terminal",
            "give nexus_storage:board_compact", "give nexus_storage:nx_8k", "give nexus_storage:memory_64k",
            "give nexus_storage:flash_4k", "give nexus_storage:link_256", "give nexus_storage:psu_24",
            "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5",
            "select 3", "place 2 4 4", "use 2 4 4", "shift 32", "shift 33", "shift 34", "shift 35", "shift 0", "shift 1", "tick 5", "close",
            "select 4", "use 2 4 4",
        ).forEach(host::run)
        return host
    }

    @Test
    fun `only a single bound terminal in the hotbar or offhand carries a key`(@TempDir world: Path) {
        val host = bound(world)
        val stack = host.player.inventory.getItem(4)
        val key = assertNotNull(PortableTerminalKey.read(stack, 4))
        // Slot 40 is the offhand; the key read there differs only in slot.
        assertEquals(key.copy(slot = 40), PortableTerminalKey.read(stack, 40))
        // Slot 9, outside the hotbar, yields no key.
        assertNull(PortableTerminalKey.read(stack, 9))
        // A stack of two, another item or an unbound terminal yields no key either.
        assertNull(PortableTerminalKey.read(stack.copyWithCount(2), 4))
        assertNull(PortableTerminalKey.read(stack.transmuteCopy(Items.COAL, 1), 4))
        assertNull(PortableTerminalKey.read(ItemStack(stack.item), 4)) // unbound

        val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), host.server.registryAccess())
        // Two keys are written back to back; the first reads back equal, and the second, with slot
        // 9, is refused.
        key.write(buffer)
        key.copy(slot = 9).write(buffer)
        assertEquals(key, PortableTerminalKey.read(buffer))
        assertFailsWith<IllegalArgumentException> { PortableTerminalKey.read(buffer) }
    }

    @Test
    fun `a key opens and keeps a terminal open only while it stays in its slot and the link reaches the player`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = bound(world, output)
        val key = PortableTerminalKey.read(host.player.inventory.getItem(4), 4)!!
        assertTrue(key.valid(host.player))

        host.player.setPos(66.0, 4.0, 4.0) // 63.5 blocks from the server's centre: within 64
        assertTrue(key.valid(host.player))
        // Opens the terminal while still in range.
        host.run("use")
        // One block further is 64.5 blocks from the centre, out of range.
        host.player.setPos(67.0, 4.0, 4.0)
        assertFalse(key.valid(host.player))
        assertNull(key.server(host.player))
        // The tick lets the open terminal see its key is no longer valid.
        host.run("tick")
        assertTrue(output.toString().endsWith("[menu closed]\n"), output.toString()) // the open terminal closes
        // Using it out of range reports offline instead of opening.
        host.run("use")
        assertTrue("[chat] gui.nexus_storage.portable.offline" in output.toString())

        host.player.setPos(0.0, 4.0, 0.0)
        // Moving the stack from slot 4 to 5 invalidates the key even back in range, because the
        // key names slot 4.
        host.player.inventory.setItem(5, host.player.inventory.getItem(4))
        host.player.inventory.setItem(4, ItemStack.EMPTY)
        assertFalse(key.valid(host.player))
        host.stop()
    }
}
