/*
 * Prints tooltips for three given items, selecting each hotbar slot in turn, and checks the
 * printed lines. These are translation keys with their arguments in brackets. The flash_4k block
 * must appear exactly and in order, and the furnace must show its machine lines. The controller
 * check works only because the controller's tooltip is printed last.
 */
package dev.caltalin.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class TooltipJobTest {
    @Test
    fun `a hardware item's tooltip shows its stage and figures, a machine item's how it serves, a controller no machine hint`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf(
            "give nexus_storage:flash_4k", "give minecraft:furnace", "give nexus_storage:controller",
            "tooltip", "select 1", "tooltip", "select 2", "tooltip",
        ).forEach(host::run)
        host.stop()
        val text = output.toString()
        // trimIndent strips the shared indentation of the raw string. Each tooltip line then keeps
        // the two-space indent it has under the "> tooltip" marker when printed.
        assertTrue(
            """
            > tooltip
              item.nexus_storage.flash_4k
              tooltip.nexus_storage.hardware.technology[gui.nexus_storage.technology.stage_1]
              tooltip.nexus_storage.hardware.capacity[4.1k, resource_type.nexus_storage.item]
              tooltip.nexus_storage.hardware.capacity[4.1M, resource_type.nexus_storage.fluid]
              tooltip.nexus_storage.hardware.read[8]
              tooltip.nexus_storage.hardware.write[8]
              tooltip.nexus_storage.hardware.operations[1]
              tooltip.nexus_storage.hardware.idle[1]
            """.trimIndent() in text, text,
        )
        // The three lines must be adjacent, each ending in a newline.
        assertTrue("  block.minecraft.furnace\n  tooltip.nexus_storage.machine.both\n  tooltip.nexus_storage.machine.conditions\n" in text, text)
        // Everything after the controller's name must be free of the word "machine".
        assertFalse("machine" in text.substringAfter("  block.nexus_storage.controller\n"), text)
    }
}
