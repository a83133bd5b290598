/*
 * Drives a host world through text commands to check the debug stick on a placed fabricator. A use
 * in survival mode is refused and leaves the preview unstarted. A use in creative mode starts it,
 * and a second use while it runs is refused as busy. The checks read both the block entity's
 * previewStarted field and the chat lines echoed into the captured output.
 */
package dev.caltalin.host

import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class DebugStickJobTest {
    @Test
    fun `the debug stick previews a fabricator's animation for a creative player, once at a time`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf(
            "mode creative", "give nexus_storage:fabricator", "give nexus_storage:debug_stick", "place 1 4 6", "tick 5",
            "tp 2 4 10", "select 1", "mode survival", "use 2 4 7",
        ).forEach(host::run)
        val machine = host.level.getBlockEntity(BlockPos(1, 4, 6)) as IndustrialMachineBlockEntity
        // -1 is the value left after the refused survival use; once the creative use starts the
        // preview, the field holds a non-negative value.
        assertEquals(-1L, machine.previewStarted)
        listOf("mode creative", "use 2 4 7").forEach(host::run)
        assertTrue(machine.previewStarted >= 0L)
        host.run("use 2 4 7")
        host.stop()
        val text = output.toString()
        assertTrue("> use 2 4 7\nFAIL\n[chat] item.nexus_storage.debug_stick.creative_only" in text, text)
        // The busy refusal has to come right after the success line, so the second use meets the
        // first use's preview while it is still running.
        assertTrue("SUCCESS\n[chat] item.nexus_storage.debug_stick.started\n> use 2 4 7\nFAIL\n[chat] item.nexus_storage.debug_stick.busy" in text, text)
    }
}
