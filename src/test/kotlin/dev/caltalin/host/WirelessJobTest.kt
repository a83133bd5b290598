/*
 * Three tests cover wireless cards. The first pairs a card at the server, joins a terminal in
 * reach, removes the card, and leaves a terminal out of reach offline. The second refuses a second
 * card in an occupied socket and a copy of an installed card. The third drops a card when a panel
 * is broken after its document registry fails to load. State is read from the open terminal view,
 * the WIRELESS block property, WirelessReference.read on inventory slots, and printed chat lines.
 */
package dev.caltalin.host

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.wireless.WirelessReference
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import org.junit.jupiter.api.io.TempDir

class WirelessJobTest {
    @Test
    fun `a card paired on the server joins a terminal in reach, comes out again, and leaves one out of reach offline`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        // A lone terminal at 4 4 1 faces the player, its port east; the card is refused there until paired on the server.
        listOf(
            "close", "give nexus_storage:wireless_local", "select 3", "place 4 4 1", "select 5", "use 4 4 1 east",
            "use 3 4 4 north", "use 4 4 1 east", "select 3", "use 4 4 1", "tick 20",
        ).forEach(host::run)
        // ONLINE status and a connected LOCAL card show that the use after pairing at 3 4 4 was
        // accepted.
        assertEquals(StorageStatus.ONLINE, terminal.view!!.status)
        // assertNotNull returns its argument, so card is non-null in the checks below.
        val card = assertNotNull(terminal.device!!.wireless)
        assertEquals(WirelessRange.LOCAL, card.range)
        assertTrue(card.connected)

        // Sneaking with an empty hand on the port takes the card out.
        listOf("close", "sneak", "select 8", "use 4 4 1 east", "sneak off").forEach(host::run)
        // After the sneaking use, slot 8 holds an item with a readable reference and the
        // terminal's WIRELESS property turns false.
        assertNotNull(WirelessReference.read(host.player.inventory.getItem(8)))
        assertFalse(host.level.getBlockState(BlockPos(4, 4, 1)).getValue(NexusNodeBlock.WIRELESS))

        // 77 blocks from the server's 64-block link the card goes in, but the terminal stays off the network.
        listOf("tp 80 4 0", "select 3", "place 80 4 3", "select 8", "use 80 4 3 south", "select 3", "use 80 4 3", "tick 20").forEach(host::run)
        // The card is accepted out there, yet the view reports NO_CONTROLLER and the card is not
        // connected.
        assertTrue(host.level.getBlockState(BlockPos(80, 4, 3)).getValue(NexusNodeBlock.WIRELESS))
        assertEquals(StorageStatus.NO_CONTROLLER, terminal.view!!.status)
        assertFalse(terminal.device!!.wireless!!.connected)
        host.stop()
        val text = output.toString()
        // pair_first comes from the use before pairing, and paired from the use on the server.
        assertTrue("[chat] gui.nexus_storage.wireless.pair_first" in text && "[chat] gui.nexus_storage.wireless.paired" in text, text)
        assertFalse("error" in text, text)
    }

    @Test
    fun `a socket takes one card, and a copy of an installed card is refused`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true))
        listOf(
            "close", "give nexus_storage:wireless_local", "select 5", "use 3 4 4 north",
            "give nexus_storage:wireless_local", "select 6", "use 3 4 4 north",
        ).forEach(host::run)
        // The copy is made directly in the inventory, so slot 7 holds an item copy of the paired
        // card in slot 5.
        host.player.inventory.setItem(7, host.player.inventory.getItem(5).copy())
        listOf("select 3", "place 4 4 1", "place 4 4 -1", "select 5", "use 4 4 1 east", "select 6", "use 4 4 1 east").forEach(host::run)
        // The card from slot 6 meets the socket already holding slot 5's card, so the last chat
        // line must be "occupied".
        assertTrue(output.toString().endsWith("[chat] gui.nexus_storage.wireless.occupied\n"), output.toString())
        listOf("select 7", "use 4 4 -1 east").forEach(host::run)
        // The copy is refused as stale at the second terminal, whose WIRELESS property stays
        // false.
        assertTrue(output.toString().endsWith("[chat] gui.nexus_storage.wireless.stale\n"), output.toString())
        assertFalse(host.level.getBlockState(BlockPos(4, 4, -1)).getValue(NexusNodeBlock.WIRELESS))
        // Both refused cards stay in slots 6 and 7 with readable references.
        assertEquals(2, listOf(6, 7).count { WirelessReference.read(host.player.inventory.getItem(it)) != null })
        host.stop()
    }

    @Test
    fun `a card drops from a broken panel whose document registry could not be read`(@TempDir world: Path) {
        val first = productionNetwork(world)
        listOf("close", "give nexus_storage:wireless_local", "select 5", "use 3 4 4 north", "give nexus_storage:information_panel",
            "select 6", "place 4 4 1", "select 5", "use 4 4 1 east", "tick 5").forEach(first::run)
        // Stopping the host saves the world, including the registry file edited next.
        first.stop()
        // The registry as a later version of the mod would save it: the panel reports a node problem at the next start.
        val file = world.resolve("data/nexus_information_documents.dat")
        // Reads the compressed NBT with no size limit, sets data.version to 2 in place, and writes
        // it back over the same file.
        NbtIo.writeCompressed(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).also { it.getCompound("data").putInt("version", 2) }, file)
        val output = ByteArrayOutputStream()
        // A fresh host on the same world directory loads the edited file.
        val second = NexusHost.start(world, PrintStream(output, true))
        listOf("tick 5", "break 4 4 1", "drops").forEach(second::run)
        // The drops listing must show the card once, at the broken panel's position.
        assertTrue("  nexus_storage:wireless_local x1 at 4 4 1\n" in output.toString(), output.toString())
        second.stop()
    }
}
