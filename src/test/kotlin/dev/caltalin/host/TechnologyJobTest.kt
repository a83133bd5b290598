/*
 * Checks the technology page opened with the TECHNOLOGY action. On the server's own terminal the
 * view stays in SERVERS mode with an empty list. On the terminal at 2 4 4 the page lists seven
 * stages, and stage 2 becomes available only after a fabricator is built on the network.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.network.TerminalMode
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class TechnologyJobTest {
    @Test
    fun `the technology page shows stage 2 ready once a fabricator joins the network, the server's own terminal has no such page`(@TempDir world: Path) {
        val host = productionNetwork(world)
        listOf("close", "use 3 4 4", "act TECHNOLOGY", "tick 5").forEach(host::run)
        assertEquals(TerminalMode.SERVERS, terminal.view!!.mode)
        assertEquals(emptyList(), terminal.view!!.technology)

        listOf("close", "use 2 4 4", "act TECHNOLOGY", "tick 5").forEach(host::run)
        // Finds a stage by generation; single fails if no stage or several stages have that
        // generation.
        fun stage(generation: Int) = terminal.view!!.technology.single { it.generation == generation }
        assertEquals(7, terminal.view!!.technology.size)
        assertTrue(stage(1).available)
        // Before the fabricator exists, stage 2 lists it as its one machine and marks it
        // unavailable.
        assertEquals(listOf("nexus_storage:fabricator" to false), stage(2).machines.map { BuiltInRegistries.ITEM.getKey(it.item.item).toString() to it.available })
        assertFalse(stage(2).available)

        listOf(
            "close", "give nexus_storage:fabricator", "select 2", "place 3 4 6", "place 3 4 7", "place 3 4 8", "place 2 4 8", "place 1 4 8",
            "select 5", "place 1 4 6", "tick 5", "use 2 4 4", "act TECHNOLOGY", "tick 5",
        ).forEach(host::run)
        // Once the fabricator joins, available and minimum compute are both 2, which is the case
        // where stage 2 becomes available while stage 3 does not.
        assertEquals(2L to 2L, stage(2).availableCompute to stage(2).minimumCompute)
        assertTrue(stage(2).available)
        assertFalse(stage(3).available)
        host.stop()
    }
}
