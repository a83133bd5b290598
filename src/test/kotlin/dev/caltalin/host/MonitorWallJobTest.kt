/*
 * Scripts a session on the production network that builds a 2x2 monitor wall, edits its layout
 * twice and runs a crafting job. It then checks the wall, the layout and the frame held by the
 * root panel's block entity. Commands run in list order, so each block relies on the world and
 * menu state the one before it leaves. The editor helper casts whatever menu the client has open,
 * so it is only valid right after a use command.
 */
package dev.caltalin.host

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.monitoring.MonitorWall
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

class MonitorWallJobTest {
    @Test
    fun `four panels make a wall whose editor keeps a fitting layout and whose readings show a running job`(@TempDir world: Path) {
        val output = ByteArrayOutputStream()
        val host = productionNetwork(world, "minecraft:sugar_cane 6", out = PrintStream(output, true))
        // This is a local function rather than a value because the open menu changes as commands
        // run, so it must be read afresh on each call.
        fun editor() = Minecraft.getInstance().player!!.containerMenu as MonitorEditorMenu
        // A 2x2 wall facing north, its port at 4 4 4 on a cable to the network.
        listOf(
            "close", "give nexus_storage:monitor_panel", "select 2", "place 4 4 5", "select 5",
            "place 4 4 4 north", "place 5 4 4 north", "place 4 5 4 north", "place 5 5 4 north", "tick 20",
            "use 5 5 4 north", "layout 3x2 ENERGY@0,0 STORAGE@1,0 JOBS@2,0:1x2",
        ).forEach(host::run)
        val root = host.level.getBlockEntity(BlockPos(4, 4, 4)) as MonitorPanelBlockEntity
        // The root is the panel at 4 4 4, the lowest corner of the four placed, and the wall
        // records a size of 2 by 2 from it.
        assertEquals(MonitorWall(BlockPos(4, 4, 4), 2, 2), root.wall)
        assertEquals(listOf(5, 10), listOf(BlockPos(4, 4, 4), BlockPos(5, 5, 4)).map { host.level.getBlockState(it).getValue(MonitorPanelBlock.BORDER) })
        // The 3x2 layout is three tiles wide on a wall two panels wide, so the editor reports a
        // different status and root.layout stays at MonitorLayout.initial().
        assertEquals(2, editor().status)
        assertEquals(MonitorLayout.initial(), root.layout)

        listOf("close", "use 5 5 4 north", "layout 2x2 ENERGY@0,0 JOBS@1,0 DIAGNOSTICS@0,1:2x1").forEach(host::run)
        // The 2x2 layout fits exactly, with the diagnostics tile spanning both columns of row 1,
        // so it is stored as given.
        assertEquals(1, editor().status)
        assertEquals(
            MonitorLayout(2, 2, listOf(MonitorTile(MonitorWidget.ENERGY, 0, 0), MonitorTile(MonitorWidget.JOBS, 1, 0), MonitorTile(MonitorWidget.DIAGNOSTICS, 0, 1, 2, 1))),
            root.layout,
        )

        // Six paper crafted at the terminal: the next sample shows the job, drawn from the wall's update data.
        listOf("close", "use 2 4 4", "act CRAFTING", "tick 20", "act PREVIEW row=0 qty=6", "act CONFIRM", "close", "use 4 4 4 north", "tick 20", "menu").forEach(host::run)
        // These values come from the sample taken during tick 20 after the job started: one
        // powered server and one job of amount 6, matching the qty=6 that was confirmed.
        assertEquals("ONLINE" to 1, root.frame.status to root.frame.poweredServers)
        assertEquals(listOf(6L), root.frame.jobs.map { it.amount })
        val text = output.toString()
        assertTrue("frame ONLINE, stored 6/4096" in text && "    job minecraft:paper x1 6 " in text, text)
        host.stop()
        // This is checked after stop so that anything printed during shutdown counts too.
        assertFalse("error" in text, text)
    }
}
