/*
 * Places a fabricator and a fluid tank filled with water, then renders three frames from 2 4 10.
 * The first is still, the second comes after use 2 4 7 (where the fabricator reports animation at
 * 1.0), and the third is streamed. The output is split at each render command so each assertion
 * reads only one frame. The checks cover vertex counts, shaders and render types for the machine,
 * the tank, the solar item renderer and the terminal's conforming model.
 */
package dev.caltalin.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class RenderJobTest {
    @Test
    fun `a frame draws an animating fabricator through its buffers or streamed, a tank's water, the item renderers and the conformed models`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf("mode creative", "give nexus_storage:fabricator", "give nexus_storage:debug_stick", "give nexus_storage:fluid_tank",
            "place 1 4 6", "select 2", "place -1 4 7", "pipe -1 4 7 up fill 4000 minecraft:water", "tick 5", "tp 2 4 10", "select 1",
            "render", "use 2 4 7", "render", "render streamed").forEach(host::run)
        host.stop()
        // drop(1) discards the text before the first render, and destructuring needs at least
        // three parts to follow.
        val (still, moving, streamed) = output.toString().split("> render").drop(1)
        assertTrue("IndustrialMachineRenderer fabricator at 1 4 6, animation still: buffer 4 vertices with shader nexus_storage:industrial\n" in still, still)
        assertTrue("fabricator at 1 4 6, animation at 1.0: buffer 24 vertices with shader nexus_storage:industrial, buffer 4 vertices" in moving, moving)
        // When streamed, the 24 and 4 buffered vertices of the moving frame are drawn together as
        // 28.
        assertTrue("fabricator at 1 4 6, animation at 1.0: 28 vertices entity_solid nexus_storage:textures/block/material_grain.png" in streamed, streamed)
        assertTrue("NexusTankRenderer fluid_tank at -1 4 7: 24 vertices entity_translucent" in still, still)
        assertTrue("SolarItemRenderer item solar_generator: buffer 168 vertices with shader nexus_storage:solar" in still, still)
        assertTrue("SolarItemRenderer item solar_generator: 168 vertices entity_solid" in streamed, streamed)
        assertTrue("model nexus_storage:terminal: ConformingBakedModel, 12 faces baked, 52 drawn" in still, still)
    }
}
