/*
 * Four tests drive the mod's screens with screens enabled, through press, type and key commands.
 * Each reads the result from the text printed by the screen or menu command. Checks take the
 * output after the last "> screen" marker, so they see only the latest dump. The matched strings
 * include widget indices, labels, quoting and newline-indented lines exactly as printed. The tests
 * cover terminal search and slot pickup, the crafting quantity, preview and job screens,
 * controller renaming and transfer-port toggles, and the host and machines tabs plus an external
 * interface's mode button.
 */
package dev.caltalin.host

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.io.TempDir

class TerminalScreenJobTest {
    @Test
    fun `the terminal screen's search finds coal, then nothing for an unknown name, and its slot gives the stack to the cursor`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        // The 40 coal seeded here is what the search and the later slot press find.
        val host = productionNetwork(world, "minecraft:coal 40", "minecraft:sugar_cane 9", out = PrintStream(output, true), screens = true)
        listOf("tick 5", "press Search", "type coal", "tick 5", "screen").forEach(host::run)
        val found = output.toString().substringAfterLast("> screen")
        // With coal found, slot 16 shows it, and slots 17 to 111 are printed as one inactive empty
        // range.
        assertTrue("#16 NexusResourceSlot \"item.minecraft.coal, 40, \"\n  #17-#111 NexusResourceSlot \"Empty slot\", inactive" in found, found)
        listOf("key ctrl+a", "type zzz", "tick 5", "screen").forEach(host::run)
        val none = output.toString().substringAfterLast("> screen")
        // An unknown name leaves every slot from 16 on empty.
        assertTrue("#16-#111 NexusResourceSlot \"Empty slot\", inactive" in none, none)
        // ctrl+a then backspace clears the field. Pressing the coal entry must then put all 40
        // coal on the cursor, read through terminal.carried.
        listOf("key ctrl+a", "key backspace", "tick 5", "press item.minecraft.coal", "tick 2").forEach(host::run)
        assertEquals("minecraft:coal x40", terminal.carried.let { "${BuiltInRegistries.ITEM.getKey(it.item)} x${it.count}" })
        host.stop()
    }

    @Test
    fun `the quantity screen refuses 0, plans 3 paper, the plan confirmed is a job, and its screen cancels a second one`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:sugar_cane 9", out = PrintStream(output, true), screens = true)
        listOf("press Crafting", "tick 5", "press item.minecraft.paper", "key backspace", "type 0", "screen").forEach(host::run)
        // With the amount field at 0, the Plan button at index 4 must be listed as inactive.
        assertTrue("#4 NexusButton \"Plan\", inactive" in output.toString().substringAfterLast("> screen"), output.toString())
        listOf("key backspace", "type 3", "key enter", "tick 3", "screen").forEach(host::run)
        val plan = output.toString().substringAfterLast("> screen")
        // Enter submits 3 and opens the preview screen, which names the request.
        assertTrue("screen NexusCraftPreviewScreen" in plan && "text: Request 3 x item.minecraft.paper" in plan, plan)
        listOf("press Confirm", "tick 1", "screen").forEach(host::run)
        // Right after Confirm, the job row reads "Waiting compute".
        assertTrue("NexusJobRow \"item.minecraft.paper. Waiting compute\"" in output.toString().substringAfterLast("> screen"), output.toString())
        // A second request, for 2 paper, is confirmed, its job opened by pressing the paper entry,
        // and then cancelled. After 12 ticks its screen must say Cancelled with 0 of 2 produced.
        listOf("tick 20", "press Crafting", "tick 5", "press item.minecraft.paper", "key backspace", "type 2", "key enter", "tick 3",
            "press Confirm", "tick 1", "press item.minecraft.paper", "tick 2", "press Cancel", "tick 12", "screen").forEach(host::run)
        val cancelled = output.toString().substringAfterLast("> screen")
        assertTrue("screen NexusJobScreen" in cancelled && "text: Cancelled\n  text: Produced 0 of 2" in cancelled, cancelled)
        host.stop()
    }

    @Test
    fun `the controller screen renames the network, the transfer port screen turns its port off and to redstone high`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true), screens = true)
        listOf("key escape", "use 0 4 4", "press Name", "key ctrl+a", "type Base", "key enter", "tick 2", "screen").forEach(host::run)
        val renamed = output.toString().substringAfterLast("> screen")
        // ctrl+a before typing makes "Base" replace the old name rather than extend it.
        assertTrue("#1 NexusSearchField \"Name\", value \"Base\", focused" in renamed && "text: Renamed" in renamed, renamed)
        listOf("key escape", "give nexus_storage:importer", "select 2", "place 4 4 5", "place 4 4 4", "select 5", "place 4 4 3 east",
            "use 4 4 3", "press Enabled", "press High", "tick 2", "menu").forEach(host::run)
        // Pressing Enabled turns the port off and pressing High sets its redstone mode. The menu
        // line also reports no_storage.
        assertTrue("port IMPORTER disabled, including, status no_storage, redstone HIGH" in output.toString(), output.toString())
        host.stop()
    }

    @Test
    fun `the host tab takes a carried furnace, the machines tab shows its card, an external interface's page cycles its mode`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, out = PrintStream(output, true), screens = true)
        listOf("key escape", "use 3 4 4", "give minecraft:furnace", "press Host", "slot 32", "press Install_machine", "tick 3", "screen").forEach(host::run)
        // With the furnace installed through the Host tab, the server reports 1 of 9 machine bays
        // used.
        assertTrue("text: Machine bays: 1 of 9" in output.toString().substringAfterLast("> screen"), output.toString())
        listOf("key escape", "use 2 4 4", "press Machines", "tick 5", "press block.minecraft.furnace", "tick 4", "screen").forEach(host::run)
        val card = output.toString().substringAfterLast("> screen")
        // The card must show the machine as installed at the server position 3, 4, 4.
        assertTrue("screen NexusMachineScreen \"block.minecraft.furnace\"" in card && "text: Installed\n  text: At 3, 4, 4" in card, card)
        listOf("key escape", "key escape", "give nexus_storage:external_interface", "select 2", "place 4 4 5", "select 5", "place 4 4 4",
            "use 4 4 4", "press Mode", "tick 2", "screen").forEach(host::run)
        // One press of Mode moves the interface to Storage.
        assertTrue("#0 NexusButton \"Mode: Storage\", focused" in output.toString().substringAfterLast("> screen"), output.toString())
        host.stop()
    }
}
