/*
 * Checks that moves between the player, a block and the network survive a killed server. The world
 * is first saved with a stocked network and an exporter. A second host then moves items without
 * saving and is crashed. A third host must find each item in exactly one place, with the cursor's
 * stack back in the inventory. A second test turns the snapshot directory into a plain file so a
 * deposit cannot be recorded, and expects the deposit refused, the host still running and the
 * transfer listed as interrupted.
 */
package dev.caltalin.host

import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.ServerBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.Container
import org.junit.jupiter.api.io.TempDir

class DurableTransferJobTest {
    @Test
    fun `after a crash each move between the player, a block and the network is there once, and the cursor's stack comes back`(@TempDir world: Path) {
        // Saved: the network holding coal, paper and iron, and an exporter (filter iron) at 4 4 5 facing the empty cell 5 4 5.
        productionNetwork(world, "minecraft:coal 40", "minecraft:paper 12", "minecraft:iron_ingot 5").apply {
            listOf("close", "give nexus_storage:exporter", "give minecraft:barrel", "give minecraft:iron_ingot", "mode survival",
                "select 2", "place 4 4 4", "select 5", "place 4 4 5 west", "use 4 4 5", "click 43", "click 0", "click 43", "close",
            ).forEach(::run)
            stop()
        }
        // Unsaved: a barrel placed there takes the iron, the coal goes into hotbar slot 5, the paper stays on the cursor; killed.
        val output = ByteArrayOutputStream()
        NexusHost.start(world, PrintStream(output, true)).apply {
            listOf("select 6", "place 5 4 5", "tick 20", "use 2 4 4", "act TAKE_STACK row=0", "click 32", "act TAKE_STACK row=0").forEach(::run)
            // At the crash the paper is on the cursor, not in any inventory slot or in the
            // network.
            assertEquals("minecraft:paper", BuiltInRegistries.ITEM.getKey(terminal.carried.item).toString())
            run("crash")
        }
        // The kill message has to be the last thing printed, so no orderly stop ran after the
        // crash.
        assertTrue(output.toString().endsWith("[server killed]\n"), output.toString())

        val host = NexusHost.start(world, PrintStream(output, true))
        val barrel = host.level.getBlockEntity(BlockPos(5, 4, 5)) as Container
        assertEquals("minecraft:iron_ingot x5", barrel.getItem(0).let { "${BuiltInRegistries.ITEM.getKey(it.item)} x${it.count}" })
        val inventory = host.player.inventory.items.filterNot { it.isEmpty }.associate { BuiltInRegistries.ITEM.getKey(it.item).toString() to it.count }
        // Coal comes back as 40 and paper as 12: the paper held on the cursor at the crash is
        // returned to the inventory, not dropped or left in the network.
        assertEquals(40, inventory["minecraft:coal"])
        assertEquals(12, inventory["minecraft:paper"])
        // Slot 5 holds the coal, so the recovered move kept the slot it was put in.
        assertEquals("minecraft:coal", BuiltInRegistries.ITEM.getKey(host.player.inventory.getItem(5).item).toString())
        // The network is empty after the restart: the iron went to the barrel and the coal and
        // paper to the player, and nothing is counted in two places.
        assertEquals(emptyMap(), AggregatedStorage((host.level.getBlockEntity(BlockPos(3, 4, 4)) as ServerBlockEntity).storageRecords()).stored())
        host.run("/nexus transfers")
        host.stop()
        // After the restart, the transfers command reports nothing pending.
        assertTrue("[chat] command.nexus_storage.no_pending_transfer" in output.toString(), output.toString())
        assertFalse("error" in output.toString() || "[disconnected]" in output.toString(), output.toString())
    }

    @Test
    fun `a deposit whose snapshot can't be written is refused, the host goes on, and transfers shows it unfinished`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:coal 40", out = PrintStream(output, true))
        val snapshots = world.resolve("data/nexus_storage_snapshots")
        // Replacing the directory with a file of the same name makes every snapshot write there
        // fail with a FileSystemException.
        snapshots.toFile().deleteRecursively()
        Files.writeString(snapshots, "plain")
        listOf("give minecraft:paper 12", "shift 32", "/nexus transfers").forEach(host::run)
        host.stop()
        assertTrue("error: java.nio.file.FileSystemException" in output.toString(), output.toString())
        // All 12 paper is still in the inventory, so the refused deposit moved nothing.
        assertEquals(12, host.player.inventory.items.filter { BuiltInRegistries.ITEM.getKey(it.item).toString() == "minecraft:paper" }.sumOf { it.count })
        // The interruption message names the snapshot path, so the expected text is built from the
        // same Path value.
        assertTrue("[chat] Resource transfer interrupted: $snapshots" in output.toString(), output.toString())
    }
}
