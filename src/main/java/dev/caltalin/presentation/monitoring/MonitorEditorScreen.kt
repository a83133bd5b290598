/*
 * Provides an in-game editor for a monitor panel layout, drawn as a widget library on the left and
 * a grid canvas on the right. Clicking a library entry arms it as the pending widget: a later
 * canvas click places it, or a drag-and-drop places it on release. Mouse presses on a tile start a
 * move or resize gesture, and arrow keys nudge the selected tile. Delete or a right click removes
 * a tile. Every edit replaces the local layout, which reaches the server only when Save sends it,
 * tagged with the menu's session and revision.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW
import kotlin.math.abs

class MonitorEditorScreen(
    menu: MonitorEditorMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<MonitorEditorMenu>(menu, inventory, title) {
    /**
     * Working copy of the layout; every edit swaps in a new value instead of changing it in place.
     */
    private var layout: MonitorLayout = menu.initial
    private val textures = MonitorTextureCache()
    /**
     * Empty history used for the preview when the panel's block entity cannot be read on the
     * client.
     */
    private val unavailableHistory = MetricHistory()
    /**
     * Index into layout.tiles, or -1 when no tile is selected; readers use getOrNull or a range
     * check because it can be -1.
     */
    private var selected = -1
    /**
     * Widget chosen in the library and waiting to be placed; null when nothing is armed.
     */
    private var pending = null as MonitorWidget?
    private var dragging = null as MonitorEditGesture?
    private var draggedIndex = -1
    private var libraryOffset = 0
    /**
     * Widget picked up by a press on a library button; libraryMoved tells a real drag from a plain
     * click on release.
     */
    private var libraryDrag = null as MonitorWidget?
    private var libraryMoved = false
    private val libraryButtons = mutableListOf<NexusButton>()
    private lateinit var libraryScroll: NexusScrollbar

    init {
        imageWidth = 576
        imageHeight = 408
    }

    private val libraryTop get() = topPos + 54
    private val libraryHeight get() = imageHeight - 104
    /**
     * Each library button takes a 24 px row; with imageHeight 408 the height is 304, so (304 + 4)
     * / 24 = 12 rows.
     */
    private val libraryRows get() = (libraryHeight + 4) / 24
    private val canvasX get() = leftPos + 164
    private val canvasY get() = libraryTop
    /**
     * Side of one grid cell in pixels, chosen so both axes fit; for an 8 × 6 layout, 392 / 8 = 49
     * and 304 / 6 = 50, so the cell is 49.
     */
    private val cell get() = minOf(392 / layout.width, libraryHeight / layout.height)

    override fun init() {
        font = NexusFonts.font
        // The GUI scale must be fitted and width and height refreshed before super.init, which
        // centres leftPos and topPos using those sizes.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        // init runs again whenever the screen is rebuilt, so the list is refilled instead of
        // appended to.
        libraryButtons.clear()
        for (row in 0 until libraryRows) {
            libraryButtons += addRenderableWidget(
                NexusButton(
                    leftPos + 12,
                    libraryTop + row * 24,
                    128,
                    Component.empty(),
                    NexusGlyph.PANEL,
                ) {
                    // Entries past the end of the widget list give null, which clears the pending
                    // choice.
                    pending = MonitorWidget.entries.getOrNull(libraryOffset + row)
                    updateLibrary()
                },
            )
        }
        libraryScroll = addRenderableWidget(
            NexusScrollbar(leftPos + 146, libraryTop, libraryHeight) { offset ->
                libraryOffset = offset
                updateLibrary()
            },
        )
        libraryScroll.range = ScrollRange(MonitorWidget.entries.size, libraryRows)
        libraryScroll.offset = libraryOffset
        // The scrollbar is hidden when the range reports no room to scroll.
        libraryScroll.visible = libraryScroll.range.maximum > 0
        updateLibrary()
        addRenderableWidget(
            NexusButton(
                leftPos + imageWidth - 108,
                topPos + imageHeight - 32,
                96,
                text("save"),
                NexusGlyph.SAVE,
            ) {
                PacketDistributor.sendToServer(
                    MonitorLayoutPayload(
                        menu.containerId,
                        menu.session,
                        menu.revision,
                        layout,
                    ),
                )
            },
        )
    }

    /**
     * Rebinds the fixed pool of row buttons to the entries visible at libraryOffset, hiding rows
     * past the end and highlighting the pending widget.
     */
    private fun updateLibrary() {
        libraryButtons.forEachIndexed { row, button ->
            val widget = MonitorWidget.entries.getOrNull(libraryOffset + row)
            button.visible = widget != null
            button.message = widget?.let(ModularDashboard::label) ?: Component.empty()
            button.selected = widget != null && widget == pending
            button.glyph = when (widget) {
                null -> NexusGlyph.PANEL
                MonitorWidget.ENERGY,
                MonitorWidget.POWER,
                -> NexusGlyph.ENERGY
                MonitorWidget.ENERGY_HISTORY,
                MonitorWidget.POWER_HISTORY,
                -> NexusGlyph.CHART
                MonitorWidget.STORAGE -> NexusGlyph.STORAGE
                MonitorWidget.MEMORY -> NexusGlyph.MEMORY
                MonitorWidget.JOBS -> NexusGlyph.JOBS
                MonitorWidget.SERVERS -> NexusGlyph.SERVER
                MonitorWidget.MACHINES -> NexusGlyph.MACHINE
                MonitorWidget.DIAGNOSTICS -> NexusGlyph.WARNING
            }
        }
    }

    private fun replace(index: Int, tile: MonitorTile): Boolean {
        // When replacing yields null the edit is rejected, and the old layout stays in place.
        layout = layout.replacing(index, tile) ?: return false
        return true
    }

    /**
     * Reports which of the tile's four pixel edges lie within 5 px of the cursor; the result seeds
     * resize gestures and the hover highlights.
     */
    private fun edges(tile: MonitorTile, mouseX: Double, mouseY: Double): MonitorEdges {
        val left = canvasX + tile.x * cell
        val top = canvasY + tile.y * cell
        val right = left + tile.width * cell
        val bottom = top + tile.height * cell
        return MonitorEdges(
            left = abs(mouseX - left) <= 5,
            right = abs(mouseX - right) <= 5,
            top = abs(mouseY - top) <= 5,
            bottom = abs(mouseY - bottom) <= 5,
        )
    }

    private fun removeSelected() {
        if (selected !in layout.tiles.indices) return
        // Clears the selection afterwards, because the old index would now point at a different
        // tile or past the end.
        layout = layout.copy(tiles = layout.tiles.filterIndexed { index, _ -> index != selected })
        selected = -1
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Library buttons get the first left press: the button's own handler sets pending, and
            // that value becomes the drag candidate.
            libraryButtons.firstOrNull { it.visible && it.isMouseOver(mouseX, mouseY) }?.let { widget ->
                widget.mouseClicked(mouseX, mouseY, button)
                libraryDrag = pending
                libraryMoved = false
                focused = widget
                return true
            }
        }
        // The canvas is a half-open pixel range, so a click on the far edge line counts as
        // outside.
        if (mouseX !in canvasX.toDouble()..<(canvasX + layout.width * cell).toDouble() ||
            mouseY !in canvasY.toDouble()..<(canvasY + layout.height * cell).toDouble()
        ) {
            return super.mouseClicked(mouseX, mouseY, button)
        }
        // Cursor position in fractional cell units; it is truncated for hit tests and kept
        // fractional for gestures.
        val x = (mouseX - canvasX) / cell
        val y = (mouseY - canvasY) / cell
        // Any press on the canvas reselects, so a click on an empty cell clears the selection.
        selected = layout.tiles.indexOfFirst { it.contains(x.toInt(), y.toInt()) }
        if (button == 1) {
            removeSelected()
            return true
        }
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button)
        // Placing works only on an empty cell; with 49 px cells, a click 100 px right of canvasX
        // lands in column 2.
        if (selected == -1 && pending != null) {
            layout = layout.copy(tiles = layout.tiles + MonitorTile(checkNotNull(pending), x.toInt(), y.toInt()))
            selected = layout.tiles.lastIndex
            pending = null
            updateLibrary()
            return true
        }
        // The gesture stores the tile as it was at press time, and draggedIndex fixes which slot
        // later drags overwrite.
        draggedIndex = selected
        dragging = layout.tiles.getOrNull(selected)?.let {
            MonitorEditGesture(it, x, y, edges(it, mouseX, mouseY))
        }
        return true
    }

    override fun mouseDragged(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        dragX: Double,
        dragY: Double,
    ): Boolean {
        // A library drag only marks that movement happened; the drop is resolved in mouseReleased.
        if (libraryDrag != null && button == 0) {
            libraryMoved = true
            return true
        }
        // Forwarded explicitly while the scrollbar holds focus, so thumb drags keep working even
        // when the cursor leaves it.
        if (focused == libraryScroll) {
            return libraryScroll.mouseDragged(mouseX, mouseY, button, dragX, dragY)
        }
        val gesture = dragging ?: return super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
        if (button == 0) {
            // The gesture turns the current fractional cell position into a new tile; a rejected
            // result leaves the layout unchanged.
            replace(
                draggedIndex,
                gesture.moved((mouseX - canvasX) / cell, (mouseY - canvasY) / cell),
            )
        }
        return true
    }

    override fun mouseScrolled(
        mouseX: Double,
        mouseY: Double,
        horizontal: Double,
        vertical: Double,
    ): Boolean {
        // The hit box spans the button column and the scrollbar, from leftPos + 12 to leftPos +
        // 154.
        if (mouseX in (leftPos + 12).toDouble()..(leftPos + 154).toDouble() &&
            mouseY in libraryTop.toDouble()..(libraryTop + libraryHeight).toDouble()
        ) {
            // Wheel up (positive vertical) scrolls the list back by one row and wheel down forward
            // by one.
            libraryScroll.move(libraryOffset + if (vertical > 0) -1 else 1)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical)
    }
    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar drags end first, so releasing a thumb never finishes a tile gesture.
        if (libraryScroll.dragging) return libraryScroll.mouseReleased(mouseX, mouseY, button)
        if (button == 0 && libraryDrag != null) {
            val widget = libraryDrag ?: error("Required value was null.")
            libraryDrag = null
            // A press with no movement was a plain click; pending stays armed for click-to-place.
            if (!libraryMoved) {
                libraryMoved = false
                return true
            }
            if (mouseX in canvasX.toDouble()..<(canvasX + layout.width * cell).toDouble() &&
                mouseY in canvasY.toDouble()..<(canvasY + layout.height * cell).toDouble()
            ) {
                val column = ((mouseX - canvasX) / cell).toInt()
                val row = ((mouseY - canvasY) / cell).toInt()
                // A drop onto an occupied cell is ignored, but pending is still cleared below.
                if (layout.tiles.none { it.contains(column, row) }) {
                    layout = layout.copy(tiles = layout.tiles + MonitorTile(widget, column, row))
                    selected = layout.tiles.lastIndex
                }
            }
            pending = null
            updateLibrary()
            libraryMoved = false
            return true
        }
        if (dragging != null) {
            dragging = null
            return true
        }
        return super.mouseReleased(mouseX, mouseY, button)
    }

    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean {
        // selected can exceed the tile count only briefly; removeSelected checks the range again.
        if (key == GLFW.GLFW_KEY_DELETE && selected >= 0) {
            removeSelected()
            return true
        }
        val tile = layout.tiles.getOrNull(selected)
        // Arrow keys shift the selected tile by one cell; replace decides whether the new position
        // is accepted.
        val moved = when {
            tile == null -> null
            key == GLFW.GLFW_KEY_LEFT -> tile.copy(x = tile.x - 1)
            key == GLFW.GLFW_KEY_RIGHT -> tile.copy(x = tile.x + 1)
            key == GLFW.GLFW_KEY_UP -> tile.copy(y = tile.y - 1)
            key == GLFW.GLFW_KEY_DOWN -> tile.copy(y = tile.y + 1)
            else -> null
        }
        if (moved != null) {
            // The key is consumed even when replace rejects the move.
            replace(selected, moved)
            return true
        }
        return super.keyPressed(key, scan, modifiers)
    }

    override fun containerTick() {
        // Status 1 from the menu closes the editor on the next tick.
        if (menu.status == 1) onClose()
    }

    override fun renderBg(
        graphics: GuiGraphics,
        partialTick: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        NexusPanel.draw(
            graphics,
            leftPos,
            topPos,
            imageWidth,
            imageHeight,
            NexusTheme.Background.base,
            NexusTheme.Border.strong,
        )
        NexusIdentityHeader.draw(graphics, leftPos, topPos, imageWidth, title)
        graphics.drawString(
            font,
            Component.literal("${layout.width} × ${layout.height}"),
            leftPos + imageWidth - 58,
            topPos + 14,
            NexusTheme.Text.accent,
            false,
        )
        // The live frame and history come from the panel block at menu.root; when it is not loaded
        // or has another type, an empty frame and unavailableHistory are used.
        val panel = minecraft?.level?.getBlockEntity(menu.root) as? MonitorPanelBlockEntity
        val frame = panel?.frame ?: MonitorFrame()
        val history = panel?.history ?: unavailableHistory
        // The cached texture of the whole layout is stretched over the canvas at cell scale.
        graphics.blit(
            textures.texture(frame, history, layout),
            canvasX,
            canvasY,
            cell * layout.width,
            cell * layout.height,
            0f,
            1f,
            1,
            -1,
            1,
            1,
        )
        // The inclusive range draws width + 1 lines, so an 8-wide layout gets 9 verticals
        // including both borders.
        for (column in 0..layout.width) {
            graphics.fill(
                canvasX + column * cell,
                canvasY,
                canvasX + column * cell + 1,
                canvasY + layout.height * cell,
                NexusTheme.Border.default,
            )
        }
        for (row in 0..layout.height) {
            graphics.fill(
                canvasX,
                canvasY + row * cell,
                canvasX + layout.width * cell,
                canvasY + row * cell + 1,
                NexusTheme.Border.default,
            )
        }
        // Only the tile under the cursor shows 2 px strips on the edges close enough to start a
        // resize.
        layout.tiles.forEach { tile ->
            val x = canvasX + tile.x * cell
            val y = canvasY + tile.y * cell
            if (mouseX in x..<(x + tile.width * cell) && mouseY in y..<(y + tile.height * cell)) {
                val resize = edges(tile, mouseX.toDouble(), mouseY.toDouble())
                val color = NexusTheme.Accent.bright
                if (resize.left) graphics.fill(x, y, x + 2, y + tile.height * cell, color)
                if (resize.right) graphics.fill(x + tile.width * cell - 2, y, x + tile.width * cell, y + tile.height * cell, color)
                if (resize.top) graphics.fill(x, y, x + tile.width * cell, y + 2, color)
                if (resize.bottom) graphics.fill(x, y + tile.height * cell - 2, x + tile.width * cell, y + tile.height * cell, color)
            }
        }
        layout.tiles.getOrNull(selected)?.let { tile ->
            graphics.renderOutline(
                canvasX + tile.x * cell,
                canvasY + tile.y * cell,
                tile.width * cell,
                tile.height * cell,
                NexusTheme.Accent.bright,
            )
        }
        // Previews the single cell a pending widget would take, in warning colour when a tile
        // already covers it; it uses integer pixels, so truncation matches the click path.
        if (pending != null && mouseX in canvasX..<(canvasX + layout.width * cell) &&
            mouseY in canvasY..<(canvasY + layout.height * cell)
        ) {
            val column = (mouseX - canvasX) / cell
            val row = (mouseY - canvasY) / cell
            val valid = layout.tiles.none { it.contains(column, row) }
            graphics.renderOutline(
                canvasX + column * cell,
                canvasY + row * cell,
                cell,
                cell,
                if (valid) NexusTheme.Accent.bright else NexusTheme.Status.warning,
            )
        }
        // Status 2 switches the footer to the stale message in warning colour; any other status
        // shows the hint.
        graphics.drawWordWrap(
            font,
            text(if (menu.status == 2) "stale" else "hint"),
            leftPos + 12,
            topPos + 373,
            imageWidth - 136,
            if (menu.status == 2) {
                NexusTheme.Status.warning
            } else {
                NexusTheme.Text.secondary
            },
        )
    }

    /**
     * Suppresses the default title and inventory labels; the header draws the title instead.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    override fun render(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        super.render(graphics, mouseX, mouseY, partialTick)
        // The drag ghost appears only after movement and is pushed to z 500 so it draws above
        // every widget.
        libraryDrag?.takeIf { libraryMoved }?.let { widget ->
            graphics.pose().pushPose()
            graphics.pose().translate(0f, 0f, 500f)
            NexusPanel.draw(
                graphics,
                mouseX + 10,
                mouseY - 10,
                128,
                24,
                NexusTheme.Background.overlay,
                NexusTheme.Border.accent,
            )
            NexusTypography.vertical(
                graphics,
                ModularDashboard.label(widget),
                mouseX + 18,
                mouseY + 2f,
                112,
                NexusTheme.Text.primary,
            )
            graphics.pose().popPose()
        }
    }

    override fun removed() {
        // Releases the preview textures, then restores the GUI scale that init changed.
        textures.close()
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }
    /**
     * Builds a translatable component under the editor's key prefix.
     */
    private fun text(key: String) =
        Component.translatable("gui.nexus_storage.monitor_editor.$key")
}
