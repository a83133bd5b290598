/*
 * Runs the production network on the host's screens and checks the printed output of the creature
 * capture screen and the solar generator screen. The first Radius_less press is accepted and the
 * second is refused, which leaves the radius at 1. The block placed at 3 5 0, right above the
 * generator at 3 4 0, leaves the generator obstructed.
 */
package dev.caltalin.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class OtherScreensJobTest {
    @Test
    fun `the creature screen enables its device and refuses a radius under 1, the solar screen shows its generator obstructed`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true), screens = true)
        listOf("close", "give nexus_storage:creature_capture", "give nexus_storage:solar_generator", "give minecraft:furnace",
            "select 2", "place 1 4 3", "select 5", "place 1 4 2", "use 1 4 2",
            "press Disabled", "press Radius_less", "press Radius_less", "tick 2", "menu", "close",
            "time 6000", "select 6", "place 3 4 0", "tick 100", "select 7", "place 3 5 0", "tick 60", "use 3 4 0", "screen").forEach(host::run)
        host.stop()
        val text = output.toString()
        assertTrue("> press Radius_less\npressed\n> press Radius_less\nnot pressed\n" in text, text)
        assertTrue("creatures online, device enabled, radius 1, capture" in text, text)
        // Only the text after the last screen command is searched, so an earlier screen's lines
        // cannot satisfy the match.
        val solar = text.substringAfterLast("> screen")
        assertTrue("screen SolarGeneratorScreen \"Solar Generator\"\n  text: Solar Generator\n  text: Obstructed\n" in solar, solar)
    }
}
