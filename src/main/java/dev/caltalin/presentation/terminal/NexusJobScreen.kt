/*
 * Shows one crafting job opened from the terminal screen and keeps it current by polling. Every
 * tenth tick it asks the server to inspect the job through the parent's send. Each tick it takes
 * the menu's preview; when that preview holds a job with the same id, it replaces the readout and
 * refreshes the buttons. The priority, cancel and process buttons only send actions, and their
 * visible effect arrives later through that same preview. A preview carrying part 0 of a graph
 * hands off to the craft preview screen, and leaving the terminal's container closes all screens.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.JobReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

class NexusJobScreen(
    private val parent: NexusTerminalScreen,
    private var data: JobReadout,
) : Screen(Component.translatable("gui.nexus_storage.job_detail.title")) {
    /**
     * left and top are the panel's top-left corner, set in init; ticks counts ticks for the
     * polling interval.
     */
    private var left = 0; private var top = 0; private var ticks = 0
    private lateinit var priority: NexusButton
    private lateinit var cancel: NexusButton

    override fun init() {
        // width and height are re-read from the window after fit, so the centring below uses the
        // scale that fit chose; removed restores the previous scale.
        font = NexusFonts.font; NexusScreenScale.fit(minecraft!!, 420, 254)
        width = minecraft!!.window.guiScaledWidth; height = minecraft!!.window.guiScaledHeight
        left = (width - 420) / 2; top = (height - 254) / 2
        priority = addRenderableWidget(NexusButton(left + 16, top + 182, 186, text("priority", priorityName()), NexusGlyph.PRIORITY) {
            // Priority cycles through 0 to 3, so from 3 it wraps to (3 + 1) % 4 = 0. The label is
            // not changed here; it changes only when a newer readout arrives.
            parent.send(TerminalAction.JOB_PRIORITY, 0, "", (data.priority + 1) % 4, data.id)
        })
        cancel = addRenderableWidget(NexusButton(left + 218, top + 182, 186, Component.translatable("gui.nexus_storage.cancel"), NexusGlyph.STOP) {
            parent.send(TerminalAction.CANCEL, 0, "", 0, data.id)
        })
        addRenderableWidget(NexusButton(left + 16, top + 220, 120, Component.translatable("gui.nexus_storage.back"), NexusGlyph.BACK) { onClose() })
        addRenderableWidget(NexusButton(left + 280, top + 220, 124, text("process"), NexusGlyph.GRAPH) {
            parent.send(TerminalAction.JOB_PLAN, 0, "", 0, data.id)
        })
        // update reads both lateinit buttons, so it must run after they are assigned or it throws.
        update()
    }

    private fun update() {
        // A terminal job state disables both priority and cancel.
        priority.active = !data.state.terminal
        priority.message = text("priority", priorityName())
        cancel.active = !data.state.terminal
    }

    private fun priorityName(): MutableComponent =
        text("priority.${data.priority}")

    override fun tick() {
        // Identity check: if the player's open container is no longer the terminal's menu, every
        // screen is closed.
        if (minecraft!!.player?.containerMenu !== parent.menu) {
            minecraft!!.setScreen(null)
            return
        }
        val preview = (parent.menu as NexusTerminalMenu).takePreview()
        if (preview != null) {
            // A job readout with a different id is ignored, but the same preview can still open
            // the graph view below.
            preview.job?.takeIf { it.id == data.id }?.let {
                data = it
                update()
            }
            // Only a preview whose part is 0 opens the graph screen, which receives this screen as
            // well as the parent.
            if (preview.graph != null && preview.part == 0) {
                minecraft!!.setScreen(NexusCraftPreviewScreen(parent, preview, this))
                return
            }
        }
        // An inspect request goes out on every tenth tick.
        ticks++
        if (ticks % 10 == 0) parent.send(TerminalAction.INSPECT_JOB, 0, "", 0, data.id)
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, 420, 254, NexusTheme.Background.base, NexusTheme.Border.strong)
        graphics.pose().pushPose()
        // The icon is drawn at double scale, so its 0,0 origin lands at left + 16, top + 18.
        graphics.pose().translate((left + 16).toFloat(), (top + 18).toFloat(), 0f)
        graphics.pose().scale(2f, 2f, 1f)
        NexusResourceIcon.draw(
            graphics,
            data.request.item,
            data.request.fluid,
            0,
            0,
            "",
            data.request.visual
        )
        graphics.pose().popPose()
        // The request name is cut to 338 pixels so it fits to the right of the enlarged icon.
        graphics.drawString(
            font,
            font.plainSubstrByWidth(data.request.name.string, 338),
            left + 64,
            top + 19,
            NexusTheme.Text.primary,
            false
        )
        // The state's enum name, lowercased, forms the translation key.
        graphics.drawString(
            font,
            Component.translatable("gui.nexus_storage.job.${data.state.name.lowercase()}"),
            left + 64,
            top + 37,
            NexusTheme.Text.accent,
            false
        )

        graphics.drawString(
            font,
            text("produced", data.produced, data.request.quantity),
            left + 16,
            top + 68,
            NexusTheme.Text.primary,
            false
        )
        // Progress is on a 0 to 1000 scale: 735 fills about 73.5% of the bar, and the text shows
        // 735 / 10 = 73 by integer division.
        NexusProgressBar.draw(graphics, left + 16, top + 86, 388, 6, data.progress, 1000)
        graphics.drawString(
            font,
            text("work", data.progress / 10),
            left + 16,
            top + 102,
            NexusTheme.Text.secondary,
            false
        )
        // Ticks round up to whole seconds, so 21 ticks gives (21 + 19) / 20 = 2. serialTicks must
        // be present whenever minimumTicks is, or checkNotNull throws.
        val estimate = data.minimumTicks?.let {
            val serial = checkNotNull(data.serialTicks)
            text("time", (it + 19) / 20, (serial + 19) / 20)
        } ?: text("unknown_time")
        graphics.drawWordWrap(font, estimate, left + 16, top + 125, 388, NexusTheme.Text.secondary)
        graphics.drawString(
            font,
            text("ahead", data.ahead),
            left + 16,
            top + 157,
            NexusTheme.Text.tertiary,
            false
        )
    }

    override fun removed() { super.removed(); NexusScreenScale.restore(minecraft!!) }
    /**
     * Going back returns to the terminal only while its menu is still the open container;
     * otherwise all screens close.
     */
    override fun onClose() { minecraft!!.setScreen(if (minecraft!!.player?.containerMenu === parent.menu) parent else null) }
    override fun isPauseScreen(): Boolean = false
    private fun text(key: String, vararg args: Any?) =
        Component.translatable("gui.nexus_storage.job_detail.$key", *args)
}
