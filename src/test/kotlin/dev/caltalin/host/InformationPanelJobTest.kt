/*
 * Builds a two-panel information wall on a stocked network and edits it with the panel command. A
 * 6001-character text is refused. A text with an item run for coal and an energy datum is then
 * accepted, and a library search finds paper. The wall's document, size, power and sampled
 * quantities are read from the root block entity at -2 4 3. A coal taken out at the terminal must
 * show in the next sample.
 */
package dev.caltalin.host

import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.io.TempDir

class InformationPanelJobTest {
    @Test
    fun `a panel wall shows an edited text with the network's stock, following the storage, and refuses an oversized edit`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:coal 40", "minecraft:paper 12", out = PrintStream(output, true))
        // The editor is read from the client player's open menu, so it is the menu the use command
        // opened on the panel.
        fun editor() = Minecraft.getInstance().player!!.containerMenu as InformationPanelMenu
        // A 2x1 wall facing north, its port at -2 4 3 on a cable from the controller's side.
        listOf(
            "close", "give nexus_storage:information_panel", "select 2", "place -1 4 4", "place -2 4 4", "select 5",
            "place -2 4 3 north", "place -1 4 3 north", "use -1 4 3 north", "panel " + "x".repeat(6001),
        ).forEach(host::run)
        // 6000 characters is the limit; one more is refused.
        assertTrue("refused by the editor: 6001 characters, at most 6000" in output.toString(), output.toString())

        // The text holds a [minecraft:coal] item run and a %energy% datum, read back below as
        // PanelRun.Item and PanelRun.Data.
        listOf("panel Coal [minecraft:coal]\\nEnergy %energy%", "panel search=pap", "tick 20").forEach(host::run)
        val root = host.level.getBlockEntity(BlockPos(-2, 4, 3)) as InformationPanelBlockEntity
        assertEquals(1, editor().status)
        assertEquals(listOf("minecraft:paper" to 12L), editor().library.map { it.first.id to it.second })
        // The wall is 2 wide and 1 high, from the two panels at -2 4 3 and -1 4 3.
        assertEquals(2 to 1, root.wall.width to root.wall.height)
        assertEquals(listOf("minecraft:coal"), root.document.runs().filterIsInstance<PanelRun.Item>().map { it.key.id })
        assertEquals(listOf(PanelDatum.ENERGY), root.document.runs().filterIsInstance<PanelRun.Data>().map { it.datum })
        assertTrue(root.powered)
        // One quantity for the one item run: the 40 coal in storage.
        assertEquals(listOf(40L), root.readings.quantities)

        // A coal taken out at the terminal: the wall's next sample follows.
        listOf("close", "use 2 4 4", "act SEARCH text=coal", "act TAKE_ONE row=0", "close", "tick 20").forEach(host::run)
        // Taking one coal at the terminal lowers the sample from 40 to 39 within 20 ticks.
        assertEquals(listOf(39L), root.readings.quantities)
        host.stop()
        assertFalse("error" in output.toString(), output.toString())
    }
}
