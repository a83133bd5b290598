/*
 * Shows a craft plan preview in a centered, fixed-size panel above the terminal screen. It
 * switches between a node graph view and a details view, which is either the visual details or
 * wrapped text lines; both views share one scrollbar and one scroll offset. Plans arrive in
 * numbered parts: tick takes the next page from the terminal menu, appends its nodes and inputs to
 * the held graph, rebuilds both views and asks again for a page that is overdue. Confirm only
 * becomes active once the last part is merged. init changes the screen scale and removed restores
 * it.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.ScrollRange

import java.util.Locale

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence

private const val PANEL_WIDTH = 420
private const val PANEL_HEIGHT = 272

/**
 * The title key is chosen in order: inspection first, then a suggested quantity, then the plain
 * craft title.
 */
class NexusCraftPreviewScreen(
    private val parent: NexusTerminalScreen,
    private var preview: CraftPreviewPayload,
    private val returnTo: Screen = parent,
) : Screen(
    Component.translatable(
        when {
            preview.inspection -> "gui.nexus_storage.details"
            preview.suggestedQuantity != null -> "gui.nexus_storage.craft.maximum_title"
            else -> "gui.nexus_storage.craft.title"
        },
    ),
) {
    // Index of the last plan page requested; while it is not above the current part, tick sends a
    // new request at once.
    private var requestedPart = 0
    // Ticks since the last page request, reset when a page arrives or a request is sent again.
    private var awaitingTicks = 0
    private var confirm: NexusButton? = null
    // Starts in the details view when there is no graph, because the graph drawing path
    // dereferences graph with !!.
    private var showDetails = preview.graph == null
    private var graph = preview.graph?.let { NexusCraftGraph(it, NexusFonts.font) }
    private var visualDetails = preview.graph?.let { NexusCraftDetails(it, NexusFonts.font) }
    private lateinit var scrollbar: NexusScrollbar
    private var lines = emptyList<FormattedCharSequence>()
    private var scroll = 0
    private var left = 0
    private var top = 0
    // Baseline of the strategy line, 12 px above the button row; with top = 100 it is 100 + 272 -
    // 32 - 12 = 328.
    private val preferenceY
        get() = top + PANEL_HEIGHT - 32 - 12

    override fun init() {
        font = NexusFonts.font
        // The scale is fitted first so that the scaled width and height read next centre the panel
        // at the adjusted scale.
        NexusScreenScale.fit(minecraft!!, 688, 424)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        left = (width - PANEL_WIDTH) / 2
        top = (height - PANEL_HEIGHT) / 2
        // Text lines are wrapped to 388 px, the panel width less 16 px padding on each side.
        lines = preview.lines.flatMap { font.split(it, PANEL_WIDTH - 32) }
        // The 176 px track matches the details viewport; the callback writes the shared scroll
        // offset.
        scrollbar = addRenderableWidget(NexusScrollbar(left + PANEL_WIDTH - 12, top + 32, 176) { scroll = it })
        // Needs the scrollbar, so it must follow the scrollbar's creation.
        updateScroll()
        addRenderableWidget(NexusButton(left + 16, top + PANEL_HEIGHT - 32, 120, Component.translatable("gui.nexus_storage.back"), NexusGlyph.BACK) { onClose() })
        if (graph != null) {
            addRenderableWidget(NexusButton(left + 150, top + PANEL_HEIGHT - 32, 120, Component.translatable("gui.nexus_storage.graph_details"), NexusGlyph.GRAPH) {
                showDetails = !showDetails
                scroll = 0
                updateScroll()
            })
        }
        if (preview.token != null) {
            confirm = addRenderableWidget(NexusButton(left + PANEL_WIDTH - 16 - 120, top + PANEL_HEIGHT - 32, 120, Component.translatable("gui.nexus_storage.confirm"), NexusGlyph.PLAY) {
                parent.send(TerminalAction.CONFIRM, token = preview.token)
                onClose()
            })
        }
        // part is zero-based, so with parts = 3 confirm is enabled only at part 2.
        confirm?.active = preview.part + 1 == preview.parts
        confirm?.emphasis = true
        val maximum = preview.suggestedQuantity
        // Uses the same slot as confirm and is added only for a positive suggested maximum.
        if (maximum != null && maximum > 0) {
            addRenderableWidget(NexusButton(left + PANEL_WIDTH - 16 - 120, top + PANEL_HEIGHT - 32, 120, Component.translatable("gui.nexus_storage.craft.use_quantity"), NexusGlyph.CHECK) {
                parent.useQuantity(maximum)
                onClose()
            })
        }
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, NexusTheme.Background.base, NexusTheme.Border.subtle)
        val request = preview.graph?.request
        if (request == null) {
            graphics.drawString(font, title, left + 16, top + 12, NexusTheme.Text.accent, false)
        } else {
            NexusResourceIcon.draw(graphics, request.item, request.fluid, left + 16, top + 8, "", request.visual)
            graphics.drawString(
                font,
                font.plainSubstrByWidth(Component.translatable("gui.nexus_storage.craft.request", request.quantity, request.name).string, PANEL_WIDTH - 48),
                left + 24 + 16,
                top + 12,
                NexusTheme.Text.accent,
                false,
            )
        }
        // Shown while pages remain, as a one-based count; part 0 of 3 reads as 1 of 3.
        if (preview.parts > 1 && preview.part + 1 < preview.parts) {
            graphics.drawString(
                font,
                Component.translatable("gui.nexus_storage.craft.plan_loading", preview.part + 1, preview.parts),
                left + 16,
                preferenceY - font.lineHeight - 4,
                NexusTheme.Text.tertiary,
                false,
            )
        }
        // Locale.ROOT keeps the translation key the same whatever the default locale is.
        preview.strategy?.let { strategy ->
            val label = Component.translatable("gui.nexus_storage.craft.strategy.${strategy.name.lowercase(Locale.ROOT)}")
            if (preview.optimizationLimited) {
                label.append(" · ").append(Component.translatable("gui.nexus_storage.craft.optimization_limited_short"))
            }
            graphics.drawString(
                font,
                font.plainSubstrByWidth(label.string, PANEL_WIDTH - 32),
                left + 16,
                preferenceY,
                if (preview.optimizationLimited) NexusTheme.Status.warning else NexusTheme.Text.secondary,
                false,
            )
        }
        // The graph view is reachable only when a graph exists, since the toggle button is added
        // only then.
        if (!showDetails) {
            graph!!.draw(graphics, left + 4, top + 32, scroll, mouseX, mouseY)
            return
        }
        val details = visualDetails
        if (details != null) {
            details.draw(graphics, left + 16, top + 32, 384, 176, scroll, mouseX, mouseY)
            return
        }
        // Text fallback: 12 rows of 12 px starting at the scroll offset, matching the line range
        // that updateScroll sets.
        lines.drop(scroll).take(12).forEachIndexed { index, line ->
            graphics.drawString(font, line, left + 16, top + 32 + index * 12, NexusTheme.Text.primary, false)
        }
    }

    // The scroll unit depends on the view: pixels for visual details (176 px visible), lines for
    // text (12 visible), or graph nodes with (272 - 56) / 44 = 4 visible. The offset is clamped to
    // the new range and the bar is hidden when nothing scrolls.
    private fun updateScroll() {
        val range = when {
            showDetails && visualDetails != null -> ScrollRange(visualDetails!!.height, 176)
            showDetails -> ScrollRange(lines.size, 12)
            else -> ScrollRange(preview.graph!!.nodes.size, (PANEL_HEIGHT - 56) / 44)
        }
        scrollbar.range = range
        scrollbar.offset = scrollbar.range.clamp(scroll)
        scrollbar.visible = scrollbar.range.maximum > 0
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.render(graphics, mouseX, mouseY, partialTick)
        if (showDetails) visualDetails?.tooltip(graphics, mouseX, mouseY)
        // Hovering the strategy line explains the short optimization-limited label.
        if (preview.optimizationLimited &&
            mouseX in left until left + PANEL_WIDTH &&
            mouseY in preferenceY until preferenceY + font.lineHeight
        ) {
            graphics.renderTooltip(font, font.split(Component.translatable("gui.nexus_storage.craft.optimization_limited"), PANEL_WIDTH - 32), mouseX, mouseY)
        }
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY != 0.0) {
            // One notch moves 24 px in visual details, otherwise one line or node; a positive
            // scrollY moves toward the top.
            val step = (if (showDetails && visualDetails != null) 24 else 1) * if (scrollY > 0.0) 1 else -1
            scrollbar.move(scrollbar.offset - step)
        }
        // Scroll events are always consumed, even when scrollY is zero.
        return true
    }

    override fun removed() {
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // GLFW codes: 265/264 are up/down, and 266–269 are page up/page down/home/end. In visual
        // details the arrows step 12 px.
        if (keyCode == 265 || keyCode == 264) {
            val details = showDetails && visualDetails != null
            if (details) {
                scrollbar.move(scrollbar.offset + if (keyCode == 265) -12 else 12)
                return true
            }
        }
        return if (keyCode in setOf(265, 264, 266, 267, 268, 269)) {
            scrollbar.keyPressed(keyCode, scanCode, modifiers)
        } else {
            super.keyPressed(keyCode, scanCode, modifiers)
        }
    }

    // Narrates the title followed by each text line, each ending with ". ".
    override fun getNarrationMessage(): Component =
        Component.empty()
            .append(title)
            .append(". ")
            .append(
                preview.lines.fold(Component.empty()) { combined, line ->
                    combined.append(line).append(". ")
                },
            )

    override fun tick() {
        // Merge the next streamed plan page; re-request it when no reply arrived within 20 ticks.
        val page = (parent.menu as NexusTerminalMenu).takePreview()
            ?.takeIf { it.stream == preview.stream && it.part == preview.part + 1 }
        if (page != null) {
            awaitingTicks = 0
            val currentGraph = preview.graph!!
            val pageGraph = page.graph!!
            // Nodes and inputs are appended; every other field keeps the first page's values apart
            // from part.
            preview = preview.copy(
                graph = currentGraph.copy(
                    nodes = currentGraph.nodes + pageGraph.nodes,
                    inputs = currentGraph.inputs + pageGraph.inputs,
                ),
                part = page.part,
            )
            // Both views are built from a graph snapshot, so they are rebuilt after each merge.
            graph = NexusCraftGraph(preview.graph!!, font)
            visualDetails = NexusCraftDetails(preview.graph!!, font)
            updateScroll()
        }
        if (preview.part + 1 < preview.parts) {
            // Requests the next page as soon as the current one is merged. If no reply comes
            // within 20 ticks, the request is sent again; quantity carries the part index and
            // token carries the stream.
            if (requestedPart <= preview.part) {
                awaitingTicks = 0
                requestedPart = preview.part + 1
                parent.send(TerminalAction.PLAN_PAGE, quantity = requestedPart, token = preview.stream)
            } else if (++awaitingTicks >= 20) {
                awaitingTicks = 0
                requestedPart = preview.part + 1
                parent.send(TerminalAction.PLAN_PAGE, quantity = requestedPart, token = preview.stream)
            }
        }
        confirm?.active = preview.part + 1 == preview.parts
        // Closes outright once the player's open container changes or the player is no longer
        // alive.
        if (minecraft!!.player?.containerMenu !== parent.menu || minecraft!!.player?.isAlive != true) {
            minecraft!!.setScreen(null)
        }
    }

    override fun onClose() {
        // Goes back to returnTo only while the terminal menu is still open; otherwise null closes
        // the screen.
        minecraft!!.setScreen(returnTo.takeIf { minecraft!!.player?.containerMenu === parent.menu })
    }

    override fun isPauseScreen(): Boolean = false
}
