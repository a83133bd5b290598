/*
 * Tests an external interface that lets a vanilla container at 4 4 4 act as network storage. Each
 * test builds the same network by script with its output discarded. It then deposits from the
 * terminal and compares the container's real contents with the terminal's rows. The first test
 * withdraws a stack, steps the interface mode until the chest is left out, brings it back and then
 * breaks the chest. The second repeats one deposit for a barrel, a hopper and a furnace.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.network.StorageStatus
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.Container
import org.junit.jupiter.api.io.TempDir

class ExternalInterfaceJobTest {
    /** The network of host/example.txt without its server, an external interface at 4 4 5 and [container] in front of it. */
    private fun chestNetwork(world: Path, container: String): NexusHost =
        NexusHost.start(world, PrintStream(OutputStream.nullOutputStream())).also { host ->
            (listOf("controller", "creative_energy_source", "cable 16", "terminal", "external_interface").map { "give nexus_storage:$it" } +
                listOf("give minecraft:$container", "give minecraft:iron_ingot 5", "give minecraft:coal 8", "mode creative",
                    "place 0 4 4", "select 1", "place 0 4 5", "select 2", "place 1 4 4", "place 1 4 5", "place 2 4 5", "place 3 4 5",
                    "place 3 4 6", "place 4 4 6", "select 3", "place 2 4 4", "select 4", "place 4 4 5", "select 5", "place 4 4 4", "use 2 4 4")
            ).forEach(host::run)
        }

    /**
     * Reads every slot of the container at the position and maps each non-empty stack's item id to
     * its count; associate keeps the last stack when an item fills more than one slot.
     */
    private fun NexusHost.contents(x: Int, y: Int, z: Int): Map<String, Int> =
        (level.getBlockEntity(BlockPos(x, y, z)) as Container).let { container ->
            (0 until container.containerSize).map(container::getItem).filterNot { it.isEmpty }
                .associate { BuiltInRegistries.ITEM.getKey(it.item).toString() to it.count }
        }

    /**
     * Rows of the terminal last opened, keyed by item id; amounts are Long, unlike the Int counts
     * of contents.
     */
    private fun rows() = terminal.displayedRows.values.associate { BuiltInRegistries.ITEM.getKey(it.item.item).toString() to it.amount }

    @Test
    fun `a chest beside an interface takes deposits and gives withdrawals until its mode or its removal leaves it out`(@TempDir world: Path) {
        val host = chestNetwork(world, "chest")
        listOf("shift 33", "shift 34").forEach(host::run)
        // Both stacks landed in the chest, and the terminal lists exactly what the chest holds.
        assertEquals(mapOf("minecraft:iron_ingot" to 5, "minecraft:coal" to 8), host.contents(4, 4, 4))
        assertEquals(mapOf("minecraft:iron_ingot" to 5L, "minecraft:coal" to 8L), rows())

        host.run("act TAKE_STACK row=0")
        assertEquals(8, host.player.containerMenu.carried.count)
        // Taking the 8 coal removes it from the chest and leaves only the iron, so the withdrawal
        // came out of the container itself.
        assertEquals(mapOf("minecraft:iron_ingot" to 5), host.contents(4, 4, 4))

        // STORAGE, then MACHINE: a chest is no machine, the network has no storage left.
        listOf("click 0", "close", "use 4 4 5", "act INTERFACE_MODE", "act INTERFACE_MODE", "close", "use 2 4 4").forEach(host::run)
        assertEquals(emptyMap(), rows())
        assertEquals(StorageStatus.NO_STORAGE, terminal.view!!.status)
        // One more INTERFACE_MODE brings the chest back into storage, and its iron is listed
        // again.
        listOf("close", "use 4 4 5", "act INTERFACE_MODE", "close", "use 2 4 4").forEach(host::run)
        assertEquals(mapOf("minecraft:iron_ingot" to 5L), rows())

        // The chest removed: the interface faces nothing.
        listOf("close", "break 4 4 4", "tick 20", "use 2 4 4").forEach(host::run)
        // With no container in front of it, the interface adds no storage, so the rows are empty
        // and the status is NO_STORAGE.
        assertEquals(emptyMap(), rows())
        assertEquals(StorageStatus.NO_STORAGE, terminal.view!!.status)
        host.stop()
    }

    @Test
    fun `a barrel, a hopper and a furnace's fuel slot beside the interface take a deposit`(@TempDir world: Path) {
        for (container in listOf("barrel", "hopper", "furnace")) {
            // Each container gets its own world directory, because the loop starts three hosts.
            val host = chestNetwork(world.resolve(container), container)
            host.run("shift 34")
            // The container name is the assertion message, so a failure says which block did not
            // take the coal.
            assertEquals(mapOf("minecraft:coal" to 8), host.contents(4, 4, 4), container)
            assertEquals(mapOf("minecraft:coal" to 8L), rows(), container)
            host.stop()
        }
    }
}
