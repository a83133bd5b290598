/*
 * Runs the recipe viewers JEI and EMI and the Ponder guides through host commands, then checks
 * their printed descriptions. Each check is a substring of the console buffer, often cut after a
 * command marker so that only that command's output is searched. The first two tests use a
 * production network with screens. The last two start a bare host and play guide scenes, the final
 * one for every entry of NexusGuides.
 */
package dev.caltalin.host

import dev.caltalin.presentation.integration.ponder.NexusGuides
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class ViewersJobTest {
    @Test
    fun `JEI and EMI show the machines' recipes, and JEI drops coal into a port's filter but not once it filters container contents`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true), screens = true)
        listOf("key escape", "jei", "emi", "jei show nexus_storage:nexus_die").forEach(host::run)
        val shown = output.toString()
        // The output of all three commands is searched together. The fabricator category line must
        // be followed directly by the circuit_substrate recipe.
        assertTrue("category nexus_storage:fabricator \"Fabricator\" 232x160, catalysts 1 nexus_storage:fabricator\n" +
            "  nexus_storage:circuit_substrate: 1 nexus_storage:insulating_resin + 1 nexus_storage:conductive_mesh -> 1 nexus_storage:circuit_substrate" in shown, shown)
        assertTrue("ghost handlers: InformationPanelScreen, TransferPortScreen" in shown, shown)
        assertTrue("  nexus_storage:silicon_wafer: 2 nexus_storage:purified_silicon -> 1 nexus_storage:silicon_wafer, catalysts 1 nexus_storage:wafer_processor" in shown, shown)
        assertTrue("  slot catalyst 12,140: 1 nexus_storage:nexus_fabrication_module\n  text 10,7: Inputs" in shown, shown)
        // The first drop lands on a target of the open port screen. After Filter_item is pressed,
        // the second drop finds no target.
        listOf("give nexus_storage:importer", "select 2", "place 4 4 5", "place 4 4 4", "select 5", "place 4 4 3 east", "use 4 4 3",
            "jei drop minecraft:coal", "press Filter_item", "jei drop minecraft:coal 1", "tick 2", "menu").forEach(host::run)
        // The newline in the marker keeps it from matching the later "jei drop minecraft:coal 1"
        // line, so the cut falls right after the first drop.
        val port = output.toString().substringAfter("> jei drop minecraft:coal\n")
        assertTrue(port.startsWith("9 targets; dropped on #0"), port)
        assertTrue("> jei drop minecraft:coal 1\nno target of TransferPortScreen takes minecraft:coal" in port, port)
        // The menu printed last must show coal as the port's filter, set by the first drop.
        assertTrue(", filters minecraft:coal\n" in port, port)
        host.stop()
    }

    @Test
    fun `with Sync JEI on the terminal's search follows JEI's and JEI's the terminal's, with it off neither`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:coal 4", out = PrintStream(output, true), screens = true)
        listOf("jei", "jei search coal", "tick 2", "screen").forEach(host::run)
        // Sync JEI is not yet on, so the JEI search leaves the terminal field empty.
        assertTrue("#0 NexusSearchField \"Search\", value \"\"" in output.toString().substringAfterLast("> screen"), output.toString())
        listOf("press Settings", "press Sync_JEI", "press Storage", "tick 2", "jei search coal", "tick 2", "screen").forEach(host::run)
        assertTrue("#0 NexusSearchField \"Search\", value \"coal\"" in output.toString().substringAfterLast("> screen"), output.toString())
        // This is the reverse direction: text typed into the terminal field is what JEI's search
        // then reports.
        listOf("press Search", "key ctrl+a", "type paper", "jei search").forEach(host::run)
        assertEquals("JEI search: \"paper\"", output.toString().substringAfterLast("> jei search\n").lines().first())
        host.stop()
    }

    @Test
    fun `Ponder registers the guides the client setup added and plays the fabricator's scene to its end`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        listOf("ponder", "ponder nexus_storage:fabricator").forEach(host::run)
        host.stop()
        val text = output.toString()
        // The figures are exact, so any change in the number of scenes, items or shared texts
        // breaks the match.
        assertTrue("Ponder: 39 scenes for 108 items, 128 shared texts" in text, text)
        assertTrue("scene 1/3 of nexus_storage:fabricator, schematic nexus_storage:guides/plate, tags nexus_storage:guide_industry\n" +
            "  t0 title guide_fabricator \"Fabricator\"" in text, text)
        // The scene must make the machine active and run until tick 604.
        assertTrue("IndustrialMachineBlockEntity at 3 1 3 now {active:1b" in text && "  finished at tick 604" in text, text)
    }

    @Test
    fun `every guide plays to its end`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = NexusHost.start(world, PrintStream(output, true))
        host.run("ponder")
        // Each guide is played through its first listed item, prefixed with nexus_storage when
        // that has no colon. The index is the guide's 1-based position among all guides listing
        // that item, so the second guide for an item plays as index 2.
        NexusGuides.entries.forEach { guide ->
            val item = guide.items.first().let { if (':' in it) it else "nexus_storage:$it" }
            val index = NexusGuides.entries.filter { guide.items.first() in it.items }.indexOf(guide) + 1
            host.run("ponder $item $index")
            // Reading after the last "> ponder " marker confines the check to this guide's
            // playback.
            val played = output.toString().substringAfterLast("> ponder ")
            assertTrue("title ${guide.id} " in played && "\n  finished at tick" in played, played)
        }
        host.stop()
    }
}
