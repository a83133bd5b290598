/*
 * Checks the demo biome's world from outside through the host. With biome nexus_storage:demo, the
 * world announces readiness in chat within 40 ticks, and the hub's terminal shows deposited coal
 * with the storage online. A restart on the same directory neither rebuilds the hub nor repeats
 * the announcement. A plain host world keeps DemoWorldData at phase 0 and prints no demo messages.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.demo.DemoWorldData
import dev.caltalin.infrastructure.network.StorageStatus
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class DemoWorldJobTest {
    @Test
    fun `a flat demo world builds the hub and showroom once, and the hub's terminal is online with its storage`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        var host = NexusHost.start(world, PrintStream(output, true), biome = "nexus_storage:demo")
        host.run("tick 40")
        assertTrue("[chat] demo.nexus_storage.ready[30]" in output.toString(), output.toString())
        listOf("give minecraft:coal 16", "tp -3 1 -2", "use -3 1 0", "shift 27", "tick 20").forEach(host::run)
        // The terminal is read after the use command on the hub's terminal block, so view and
        // displayedRows belong to that screen.
        assertEquals(StorageStatus.ONLINE, terminal.view!!.status)
        assertEquals(listOf("item.minecraft.coal 16"), terminal.displayedRows.values.map { "${it.name.string} ${it.amount}" })
        host.stop()

        // A second start of the same world builds nothing again: the hub stands as it was, with its coal.
        val first = output.toString()
        host = NexusHost.start(world, PrintStream(output, true), biome = "nexus_storage:demo")
        listOf("tick 40", "tp -3 1 -2", "use -3 1 0", "tick 20").forEach(host::run)
        assertEquals(listOf("item.minecraft.coal 16"), terminal.displayedRows.values.map { "${it.name.string} ${it.amount}" })
        host.stop()
        // The second host writes into the same buffer, so removing the first run's text leaves
        // only what the restart printed; any demo.nexus_storage line there would mean the hub was
        // built or announced again.
        val second = output.toString().removePrefix(first)
        assertFalse("demo.nexus_storage" in second, second)
        assertFalse("error" in output.toString(), output.toString())
    }

    @Test
    fun `the host's plain flat world is no demo and stays unbuilt`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        host.run("tick 5")
        // Phase 0 is what the unbuilt plain world keeps after 5 ticks.
        assertEquals(0, DemoWorldData.get(host.level).phase)
        host.stop()
        assertFalse("demo.nexus_storage" in output.toString(), output.toString())
    }
}
