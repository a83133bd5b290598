/*
 * Scripts the guided scenes for a networked build, as a timed sequence of block placements, cable
 * runs, held items and captions on a GuideScene. Most scenes start from
 * InfrastructureGuides.network and reuse its shared controller, server and terminal positions as
 * caption anchors. The monitor scenes instead build a three by two panel wall. They then fill it
 * by writing a layout and a fixed status frame into the root panel's block entity. Steps run in
 * call order, so each caption describes the world as the calls before it left it.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.monitoring.MonitorJob
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.registry.NexusBlocks
import net.createmod.ponder.api.PonderPalette
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import java.util.UUID

internal object NetworkGuides {
    fun cluster(g: GuideScene) {
        InfrastructureGuides.network(g)
        // The second server sits at z 6 and is fed by a trunk along x 0 from z 3 to 7, with stubs
        // at x 1 on z 3 and z 7.
        val second = g.block("server", 1, 1, 6)
        for (z in 3..7) g.cable(0, 1, z)
        g.cable(1, 1, 3)
        g.cable(1, 1, 7)
        g.item("motherboard", second)
        g.say("cluster_hardware", second)
        g.say("cluster_pool", InfrastructureGuides.controller)
        g.say("cluster_diagnostics", InfrastructureGuides.terminal)
    }
    fun wireless(g: GuideScene) {
        InfrastructureGuides.network(g)
        val remote = g.block("terminal", 1, 1, 6)
        // The returned cable positions are kept so the whole branch, trunk plus both stubs, can be
        // removed later to show the link working without wires.
        val cables = (3..7).map { g.cable(0, 1, it) }
        val branch = cables + listOf(g.cable(1, 1, 3), g.cable(1, 1, 7))
        g.scene.rotateCameraY(140f)
        g.say("wireless_wired", remote)
        g.item("link_256", InfrastructureGuides.server)
        g.say("wireless_link", InfrastructureGuides.server)
        g.item("wireless_local", InfrastructureGuides.controller)
        g.say("wireless_pair", InfrastructureGuides.controller)
        branch.forEach { g.remove(it) }
        g.say("wireless_remove_wire", remote)
        g.socketItem("wireless_local", remote, Direction.SOUTH)
        // Switches the remote terminal's block state to wireless once the card is socketed, so the
        // state change follows the wire removal rather than preceding it.
        g.scene.world().modifyBlock(remote, { it.setValue(NexusNodeBlock.WIRELESS, true) }, false)
        g.say("wireless_socket", remote)
        g.flow(ItemStack(Items.IRON_INGOT, 8), InfrastructureGuides.server, remote)
        g.say("wireless_running", remote, PonderPalette.GREEN)
        g.say("wireless_range", remote)
        g.say("wireless_chunks", remote)
    }
    fun portable(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.item("portable_terminal", InfrastructureGuides.controller)
        g.say("portable_pair", InfrastructureGuides.controller)
        g.item("portable_terminal", InfrastructureGuides.terminal)
        g.say("portable_open", InfrastructureGuides.terminal)
        g.say("portable_range", InfrastructureGuides.server)
    }
    /**
     * Places six panels with root at the bottom left, so x runs 0 to 2 and y runs 0 to 1, and
     * returns root because display writes only to that panel.
     */
    private fun wall(g: GuideScene): BlockPos {
        val root = BlockPos(2, 1, 4)
        for (x in 0..2) for (y in 0..1) {
            val pos = g.block("monitor_panel", root.x + x, root.y + y, root.z)
            // Edge bits: 1 left column, 2 right column, 4 bottom row, 8 top row
            val mask = (if (x == 0) 1 else 0) or (if (x == 2) 2 else 0) or (if (y == 0) 4 else 8)
            // Example masks: bottom left gives 1 or 4 = 5, top middle gives 8, top right gives 2
            // or 8 = 10; only the root panel gets PORT set to true.
            g.set(pos, NexusBlocks.monitorPanel.get().defaultBlockState().setValue(MonitorPanelBlock.BORDER, mask).setValue(MonitorPanelBlock.PORT, x == 0 && y == 0))
        }
        // The cable lands at z 5, directly behind root at z 4, the panel that carries the port.
        g.cable(2, 1, 5)
        display(
            g,
            root,
            MonitorLayout(
                3,
                2,
                listOf(
                    MonitorTile(MonitorWidget.ENERGY, 0, 0),
                    MonitorTile(MonitorWidget.STORAGE, 1, 0),
                    MonitorTile(MonitorWidget.JOBS, 2, 0, 1, 2),
                    MonitorTile(MonitorWidget.POWER_HISTORY, 0, 1, 2, 1),
                ),
            ),
        )
        return root
    }
    /**
     * Builds the same tag shape the block entity reads on a client update and feeds it through
     * handleUpdateTag, so the panel renders a layout without a live network; wall width and height
     * are fixed at 3 and 2 to match wall.
     */
    private fun display(g: GuideScene, root: BlockPos, layout: MonitorLayout) = g.scene.world().modifyBlockEntity(root, MonitorPanelBlockEntity::class.java) { panel ->
        val registries = checkNotNull(panel.level).registryAccess()
        val tag = CompoundTag()
        tag.put("layout", MonitorLayoutCodec.write(layout))
        tag.putLong("layoutRevision", 1)
        tag.putLong("wallRoot", root.asLong())
        tag.putInt("wallWidth", 3)
        tag.putInt("wallHeight", 2)
        val frame = MonitorFrame(
            0L,
            UUID.nameUUIDFromBytes(g.id.toByteArray()),
            "ONLINE",
            256,
            1024,
            3072,
            4096,
            750_000,
            1_000_000,
            180,
            256,
            2,
            2,
            4,
            1,
            listOf(MonitorJob(ItemStack(Items.IRON_INGOT), 32, 400, "RUNNING")),
        )
        tag.put("monitor", frame.write(registries))
        panel.handleUpdateTag(tag, registries)
    }
    fun monitor(g: GuideScene) {
        val root = wall(g)
        g.say("monitor_merge", root.above())
        // Turning 160 degrees shows the port side, and the opposite turn restores the starting
        // view for the later captions.
        g.scene.rotateCameraY(160f)
        g.say("monitor_port", root)
        g.scene.rotateCameraY(-160f)
        g.say("monitor_metrics", root.above())
        g.say("monitor_samples", root)
    }
    fun monitorEdit(g: GuideScene) {
        val root = wall(g)
        g.item("monitor_panel", root)
        g.say("monitor_editor", root)
        g.say("monitor_library", root.above())
        // Replaces the first layout with one large history tile and two single cells stacked in
        // column 2.
        display(
            g,
            root,
            MonitorLayout(
                3,
                2,
                listOf(
                    MonitorTile(MonitorWidget.ENERGY_HISTORY, 0, 0, 2, 2),
                    MonitorTile(MonitorWidget.ENERGY, 2, 0),
                    MonitorTile(MonitorWidget.STORAGE, 2, 1),
                ),
            ),
        )
        g.say("monitor_resize", root.above())
        // The same layout minus the storage tile, leaving that cell empty to match the delete
        // caption.
        display(g, root, MonitorLayout(3, 2, listOf(MonitorTile(MonitorWidget.ENERGY_HISTORY, 0, 0, 2, 2), MonitorTile(MonitorWidget.ENERGY, 2, 0))))
        g.say("monitor_delete", root)
        g.say("monitor_save", root, PonderPalette.GREEN)
    }
    fun recovery(g: GuideScene) {
        InfrastructureGuides.network(g)
        // Deletes the block directly south of the controller before the red and neutral recovery
        // captions run.
        val cable = InfrastructureGuides.controller.south()
        g.remove(cable)
        g.say("recovery_power", InfrastructureGuides.controller, PonderPalette.RED)
        g.say("recovery_storage", InfrastructureGuides.server)
        g.say("recovery_cancel", InfrastructureGuides.terminal)
        g.block("creative_energy_source", 2, 1, 4)
        g.say("recovery_resume", InfrastructureGuides.controller, PonderPalette.GREEN)
    }
}
