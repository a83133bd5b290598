/*
 * Edits an information panel's rich document and sends it to the server. The left column offers a
 * four-column item library, fed either from the player's inventory or from a server-paged list,
 * along with data-field buttons; items and fields are dragged into or clicked into the editor. The
 * middle column holds the PanelEditor, its formatting toolbar and the colour swatches, and the
 * right column draws a scaled preview. Editor changes update draft and schedule a deferred library
 * request. containerTick polls the menu's status, fires that request, and syncs the scrollbars and
 * toolbar state. Save sends the document, and a later status of 1 closes the screen.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.domain.signage.PanelAlignment
import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelEditing
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.domain.signage.PanelStyle
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusCanvas
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusSegmentedControl
import dev.caltalin.presentation.widget.NexusTypography
import dev.caltalin.presentation.widget.ScrollRange

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.renderer.Rect2i
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

/** Editor for an information panel's document, with an item library and data field buttons. */
class InformationPanelScreen(
    menu: InformationPanelMenu,
    private val inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<InformationPanelMenu>(menu, inventory, title) {

    /**
     * Seeded from the menu's initial document resolved against its exhibits. The editor's change
     * callback and removed() keep it current, so a second init rebuilds the editor from the latest
     * text.
     */
    private var draft: PanelDocument = PanelExhibitDocument.resolve(menu.initial, menu.exhibits)
    private lateinit var editor: PanelEditor
    private lateinit var editorScroll: NexusScrollbar
    private lateinit var libraryScroll: NexusScrollbar
    private lateinit var search: NexusSearchField
    private lateinit var hex: NexusSearchField
    /**
     * Each toolbar button is paired with a predicate on the current style; containerTick uses the
     * predicate to set the button's selected flag.
     */
    private val formats = mutableListOf<Pair<NexusButton, (PanelStyle) -> Boolean>>()
    private val alignments = mutableListOf<Pair<NexusButton, PanelAlignment>>()
    /**
     * Buttons of the open popup menu; a non-empty list means a popup is showing, and mouseClicked
     * and keyPressed consult it first.
     */
    private val contextButtons = mutableListOf<NexusButton>()
    private val dataButtons = mutableListOf<Pair<NexusButton, PanelDatum>>()
    /**
     * Data button pressed with the left mouse button and not yet released; its field is inserted
     * on release.
     */
    private var draggingData: Pair<NexusButton, PanelDatum>? = null
    /**
     * Library source chosen by the segmented control: 0 is the inventory, 1 is the network list
     * from the menu.
     */
    private var source = 0
    /**
     * First visible row of the library grid; the item offset is this times four.
     */
    private var libraryRow = 0
    /**
     * Wall-clock millisecond deadline for the next library request; 0 means none is pending.
     */
    private var queryAt = 0L
    private var noticeUntil = 0L
    private var notice: MutableComponent = Component.empty()
    /**
     * One-item copy of the library stack being dragged, drawn under the cursor until release.
     */
    private var dragging: ItemStack? = null
    /**
     * Slot where the item drag began, or -1; releasing over the same slot counts as a click.
     */
    private var pressedLibrary = -1
    /**
     * Set when a left click lands in the editor, so later drags go to the editor as text selection
     * wherever the cursor moves.
     */
    private var selectingText = false
    /**
     * Last seen menu status, so the rejection notice appears once per change to 2 rather than
     * every tick.
     */
    private var previousStatus = 0

    init {
        imageWidth = 688
        imageHeight = 424
    }

    /**
     * Origin of the editor; the toolbar, swatches and notice box are placed relative to it.
     */
    private val editorX: Int get() = leftPos + 166
    private val editorY: Int get() = topPos + 102

    /**
     * The widget lists are cleared first because init can run again on the same screen, and stale
     * button pairs would otherwise stay in them.
     */
    override fun init() {
        font = NexusFonts.font
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        // Width and height are re-read from the window after fit, so super.init centres leftPos
        // and topPos against the rescaled size.
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        formats.clear(); alignments.clear(); contextButtons.clear(); dataButtons.clear()

        // The change callback copies the document into draft and sets a library request 150 ms
        // later, which lets the item keys in the document reach the server once editing pauses.
        // The second callback shows the "full" notice.
        editor = addRenderableWidget(PanelEditor(editorX, editorY, 326, 306,
            menu.wallWidth, menu.wallHeight, draft, { draft = editor.document; queryAt = System.currentTimeMillis() + 150 },
            { notify("full") }, InformationPanelItemContext(this)))
        editorScroll = addRenderableWidget(NexusScrollbar(editorX + 318, editorY + 4, 298) { editor.scroll = it })
        // Changing the source resets the grid to its first row and requests at once instead of
        // waiting for a deadline.
        val sources = NexusSegmentedControl(140, listOf(text("inventory"), text("network_items"))) { source = it; libraryRow = 0; requestLibrary() }
        sources.x = leftPos + 16; sources.y = topPos + 54; sources.height = 26
        sources.selectedIndex = source; addRenderableWidget(sources)
        search = addRenderableWidget(NexusSearchField(font, leftPos + 24, topPos + 89, 118, 128, text("search"))
            .frame(leftPos + 16, topPos + 86, 140, 24, true))
        // Each keystroke pushes the request deadline 250 ms into the future, so only a pause in
        // typing sends a query.
        search.setHint(text("search")); search.setResponder { libraryRow = 0; queryAt = System.currentTimeMillis() + 250 }
        // Scrolling requests only for the network source, because inventory items are filtered and
        // paged locally in shownItems.
        libraryScroll = addRenderableWidget(NexusScrollbar(leftPos + 149, topPos + 120, 140) { libraryRow = it; if (source == 1) requestLibrary() })
        // One button per datum, stacked 24 px apart. mouseClicked intercepts left clicks on these
        // buttons to start a drag, so the insert lambda mainly runs on other activation paths; a
        // left-click release over the same button inserts through mouseReleased.
        PanelDatum.entries.forEachIndexed { i, datum ->
            val icon = when (datum) { PanelDatum.NETWORK -> NexusGlyph.NETWORK; PanelDatum.REAL_TIME, PanelDatum.WORLD_TIME -> NexusGlyph.CLOCK; PanelDatum.ENERGY -> NexusGlyph.ENERGY; PanelDatum.JOBS -> NexusGlyph.JOBS }
            val button = addRenderableWidget(NexusButton(leftPos + 16, topPos + 292 + i * 24, 140, text("data.${datum.token}"), icon) { editor.insert(listOf(PanelRun.Data(datum, editor.style))); focused = editor })
            button.height = 22; button.fixedIcon = true; button.setTooltip(Tooltip.create(Component.literal("%${datum.token}%")))
            dataButtons.add(button to datum)
        }

        // Undo and redo replay the Ctrl+Z and Ctrl+Y shortcuts on the editor after marking it
        // focused, instead of calling an editor method.
        icon(editorX, topPos + 50, NexusGlyph.BACK, "undo") { editor.isFocused = true; editor.keyPressed(GLFW.GLFW_KEY_Z, 0, GLFW.GLFW_MOD_CONTROL) }
        icon(editorX + 26, topPos + 50, NexusGlyph.ARROW, "redo") { editor.isFocused = true; editor.keyPressed(GLFW.GLFW_KEY_Y, 0, GLFW.GLFW_MOD_CONTROL) }
        formats.add(icon(editorX + 62, topPos + 50, NexusGlyph.BOLD, "bold") { editor.format { it.copy(bold = !it.bold) } } to { s -> s.bold })
        formats.add(icon(editorX + 88, topPos + 50, NexusGlyph.ITALIC, "italic") { editor.format { it.copy(italic = !it.italic) } } to { s -> s.italic })
        formats.add(icon(editorX + 114, topPos + 50, NexusGlyph.UNDERLINE, "underline") { editor.format { it.copy(underline = !it.underline) } } to { s -> s.underline })
        // The size steps by 2 and is kept in 8..32; for example 9 becomes 7 and is raised to 8.
        // renderBg draws the current size between the minus and plus buttons.
        icon(editorX + 150, topPos + 50, NexusGlyph.MINUS, "smaller") { editor.format { it.copy(size = (it.size - 2).coerceAtLeast(8)) } }
        icon(editorX + 203, topPos + 50, NexusGlyph.PLUS, "larger") { editor.format { it.copy(size = (it.size + 2).coerceAtMost(32)) } }
        // The glyph list is indexed by entry position, so the alignments map in order to the left,
        // centre and right glyphs, spaced 27 px apart.
        PanelAlignment.entries.forEachIndexed { i, alignment ->
            val glyph = listOf(NexusGlyph.ALIGN_LEFT, NexusGlyph.ALIGN_CENTER, NexusGlyph.ALIGN_RIGHT)[i]
            alignments.add(icon(editorX + 240 + i * 27, topPos + 50, glyph, "align.${alignment.name.lowercase()}") { editor.align(alignment) } to alignment)
        }
        // Eight preset colours, 23 px apart, each with its hex form as label and tooltip.
        listOf(0xE8ECEE, 0x8BCED1, 0x88B9DB, 0x86D0AA, 0xD9B980, 0xED9D9E, 0xB5A2D6, 0xA2ADB5).forEachIndexed { i, color ->
            val label = Component.literal("#%06X".format(color))
            val swatch = addRenderableWidget(InformationPanelSwatchButton(color, editorX + i * 23, topPos + 78, label) {
                editor.format { it.copy(color = color) }; focused = editor
            })
            swatch.height = 20; swatch.setTooltip(Tooltip.create(swatch.message))
        }
        hex = addRenderableWidget(NexusSearchField(font, editorX + 193, topPos + 80, 42, 6, text("hex")).frame(editorX + 187, topPos + 78, 51, 20))
        // The filter allows up to six hex digits. The responder applies a colour only while the
        // field is focused and holds exactly six digits (for example "8BCED1"), so the values
        // containerTick writes into an unfocused field never re-format the text.
        hex.setFilter { it.length <= 6 && it.all { c -> c.digitToIntOrNull(16) != null } }
        hex.value = "%06X".format(editor.style.color)
        hex.setResponder { if (hex.isFocused && it.length == 6) editor.format { s -> s.copy(color = it.toInt(16)) } }
        val caseButton = addRenderableWidget(NexusButton(editorX + 244, topPos + 78, 30, Component.literal("Aa"), null) {
            caseContext(editorX + 244, topPos + 101)
        }); caseButton.height = 20; caseButton.setTooltip(Tooltip.create(text("case")))
        val guides = addRenderableWidget(NexusIconButton(editorX + 280, topPos + 78, 20, NexusActionIcon.ADD, text("guides")) { editor.guides = !editor.guides; focused = editor })
        guides.glyph = NexusGlyph.ALL
        // Save closes any popup and sends the container id, session, revision and document. The
        // screen stays open until containerTick sees status 1.
        addRenderableWidget(NexusButton(leftPos + imageWidth - 150, topPos + 12, 110, text("save"), NexusGlyph.SAVE) {
            closeContext()
            PacketDistributor.sendToServer(PanelEditPayload(menu.containerId, menu.session, menu.revision, editor.document))
        }).also { it.emphasis = true; it.height = 26 }
        icon(leftPos + imageWidth - 32, topPos + 13, NexusGlyph.CLOSE, "cancel") { onClose() }
        requestLibrary()
        setInitialFocus(editor)
    }

    /**
     * Every toolbar icon returns focus to the editor after its action, so typing continues in the
     * text.
     */
    private fun icon(x: Int, y: Int, glyph: NexusGlyph, key: String, action: () -> Unit): NexusButton =
        addRenderableWidget(NexusIconButton(x, y, 24, NexusActionIcon.ADD, text(key)) { action(); focused = editor }.also { it.glyph = glyph })

    private fun notify(key: String) { notice = text(key); noticeUntil = System.currentTimeMillis() + 3500 }

    /**
     * Returns early until the editor exists, because the request carries the item keys already in
     * the document. The request sends the item offset (row × 4), the search text and those keys,
     * then clears any pending deadline.
     */
    private fun requestLibrary() {
        if (!::editor.isInitialized) return
        val references = editor.document.runs().filterIsInstance<PanelRun.Item>().map { it.key }
        PacketDistributor.sendToServer(menu.request(libraryRow * 4, if (::search.isInitialized) search.value else "",
            references))
        queryAt = 0
    }

    private fun inventoryItems(): List<ItemStack> {
        val filter = search.value.lowercase()
        // A stack matches when the filter is empty, when its display name contains the filter
        // case-insensitively, or when its registry id contains the filter as typed.
        return (0 until inventory.containerSize).map(inventory::getItem).filterNot { it.isEmpty }.filter {
            filter.isEmpty() || it.hoverName.string.lowercase().contains(filter) ||
                BuiltInRegistries.ITEM.getKey(it.item).toString().contains(filter)
        }
    }

    /**
     * Inventory results are paged here: row 2 skips 8 items and shows the next 20 (five rows).
     * Network results arrive already offset by the server, so only the first 20 are taken and
     * their keys are turned into stacks.
     */
    private fun shownItems(): List<ItemStack> =
        if (source == 0) inventoryItems().drop(libraryRow * 4).take(20)
        else menu.library.take(20).map { RichPanelLayout.stack(PanelRun.Item(it.first)) }

    /** Slot under the cursor in the four-column library grid, or null in the gaps or past the shown items. */
    private fun libraryIndex(mouseX: Double, mouseY: Double): Int? {
        // The grid origin is 20, 120 inside the screen. Slots are 26 px on a 30 px horizontal and
        // 28 px vertical pitch. An offset of 65, 30 gives 5 and 2 inside a cell and index 1×4+2 =
        // 6. An x offset of 57 leaves 27, which lies in a gap, so the result is null.
        val x = mouseX - leftPos - 20
        val y = mouseY - topPos - 120
        if (x < 0 || x >= 120.0 ||
            y < 0 || y >= 140.0 ||
            x % 30 >= 26.0 ||
            y % 28 >= 26.0) return null
        val index = y.toInt() / 28 * 4 +
            x.toInt() / 30
        return index.takeIf { it < shownItems().size }
    }

    override fun containerTick() {
        // Status 1 closes the screen; status 2 shows "rejected" only on the tick it first appears.
        if (menu.status == 1) { onClose(); return }
        if (menu.status == 2 && previousStatus != 2) notify("rejected")
        previousStatus = menu.status
        if (queryAt != 0L && System.currentTimeMillis() >= queryAt) requestLibrary()
        editor.readings = menu.readingsFor(editor.document)
        // The scroll content is the editor's maximum scroll plus its height, and the viewport is
        // its height; the bar is hidden when nothing overflows.
        editorScroll.range = ScrollRange(editor.maximumScroll + editor.height, editor.height)
        editorScroll.offset = editor.scroll
        editorScroll.visible = editor.maximumScroll > 0
        val total = if (source == 0) inventoryItems().size else menu.libraryTotal
        // The row count rounds up: 21 items give (21+3)/4 = 6 rows, five of them visible. The bar
        // shows only past 20 items, and the row is clamped in case the total shrank.
        libraryScroll.range = ScrollRange((total + 3) / 4, 5)
        libraryRow = libraryScroll.range.clamp(libraryRow); libraryScroll.offset = libraryRow
        libraryScroll.visible = total > 20
        formats.forEach { (button, it) -> button.selected = it(editor.style) }
        // The hex field follows the style only while unfocused, so text the user is typing is not
        // overwritten.
        if (!hex.isFocused) { val value = "%06X".format(editor.style.color); if (hex.value != value) hex.value = value }
        alignments.forEach { (button, it) -> button.selected = editor.document.alignment == it }
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.default)
        NexusTypography.vertical(graphics, title, leftPos + 18,
            topPos + 25f, 350,
            NexusTheme.Text.primary, 1.2f)
        NexusTypography.vertical(graphics, Component.literal("${menu.wallWidth} × ${menu.wallHeight}"),
            leftPos + 420, topPos + 25f, 100,
            NexusTheme.Text.secondary, 1f)
        // Divider lines under the header and at x 160 and 499 separate the library, editor and
        // preview columns.
        graphics.fill(leftPos + 1, topPos + 43, leftPos + imageWidth - 1, topPos + 44, NexusTheme.Border.subtle)
        graphics.fill(leftPos + 160, topPos + 44, leftPos + 161, topPos + imageHeight - 1, NexusTheme.Border.subtle)
        graphics.fill(leftPos + 499, topPos + 44, leftPos + 500, topPos + imageHeight - 1, NexusTheme.Border.subtle)

        NexusTypography.centered(graphics, Component.literal(editor.style.size.toString()), editorX + 188f,
            topPos + 62f, 24, NexusTheme.Text.primary, 1f)

        // Slot geometry matches libraryIndex exactly; the hovered slot gets the accent border.
        shownItems().forEachIndexed { i, stack ->
            val x = leftPos + 20 + i % 4 * 30
            val y = topPos + 120 + i / 4 * 28
            NexusPanel.draw(graphics, x, y, 26, 26, NexusTheme.Background.surface,
                if (libraryIndex(mouseX.toDouble(), mouseY.toDouble()) == i) NexusTheme.Border.accent else NexusTheme.Border.subtle)
            graphics.renderItem(stack, x + 5, y + 5)
        }

        NexusTypography.draw(graphics, text("data"), leftPos + 18,
            topPos + 277, 140, NexusTheme.Text.tertiary, 0.8f)
        NexusTypography.draw(graphics, text("preview"), leftPos + 514, topPos + 57, 162, NexusTheme.Text.secondary, 1f)
        val previewWidth = 158
        // The preview keeps the aspect ratio inside 158 × 314. A logical size of 320 × 160 gives
        // min(0.49375, 1.9625) and is drawn 158 × 79, centred horizontally and clipped by the
        // scissor.
        val scale = minOf(previewWidth.toFloat() / editor.logicalWidth, 314f / editor.logicalHeight)
        val pw = editor.logicalWidth * scale; val ph = editor.logicalHeight * scale
        val px = leftPos + 514f + (previewWidth - pw) / 2
        val py = topPos + 84f
        NexusCanvas.rounded(graphics, px, py, pw, ph, 5f, NexusTheme.Background.void)
        graphics.enableScissor(px.toInt(), py.toInt(), (px + pw).toInt(), (py + ph).toInt())
        graphics.pose().pushPose(); graphics.pose().translate(px, py, 0f); graphics.pose().scale(scale, scale, 1f)
        RichPanelLayout.draw(graphics, editor.preview())
        graphics.pose().popPose(); graphics.disableScissor()
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.render(graphics, mouseX, mouseY, partialTick)
        // The notice box overlays the lower editor area until noticeUntil passes.
        if (System.currentTimeMillis() < noticeUntil) {
            NexusPanel.draw(graphics, editorX + 8, topPos + 373,
                304, 32, NexusTheme.Background.overlay, NexusTheme.Border.strong)
            NexusTypography.vertical(graphics, notice, editorX + 18,
                topPos + 389f, 284,
                NexusTheme.Status.warning, 0.8f)
        }
        // The library tooltip is suppressed during an item drag. The dragged item and data label
        // are drawn after it at z 500, which keeps them above the widgets.
        libraryIndex(mouseX.toDouble(), mouseY.toDouble())?.let { if (dragging == null) graphics.renderTooltip(font, shownItems()[it], mouseX, mouseY) }
        dragging?.let {
            graphics.pose().pushPose(); graphics.pose().translate(0f, 0f, 500f)
            graphics.renderItem(it, mouseX - 8, mouseY - 8)
            graphics.pose().popPose()
        }
        draggingData?.let { (_, datum) ->
            graphics.pose().pushPose(); graphics.pose().translate(0f, 0f, 500f)
            NexusPanel.draw(graphics, mouseX + 8, mouseY - 10, 144,
                24, NexusTheme.Background.overlay, NexusTheme.Border.strong)
            NexusTypography.vertical(graphics, text("data.${datum.token}"), mouseX + 16,
                mouseY + 2f, 126,
                NexusTheme.Text.primary, 1f)
            graphics.pose().popPose()
        }
    }

    /**
     * The default container labels are skipped; renderBg draws the title itself.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // While a popup is open, a click on one of its buttons is handled by that button alone,
        // and any other click closes the popup and then continues as normal.
        if (contextButtons.isNotEmpty()) {
            val target = contextButtons.firstOrNull { it.isMouseOver(mouseX, mouseY) }
            if (target != null) { val handled = target.mouseClicked(mouseX, mouseY, button); focused = editor; return handled }
            closeContext()
        }
        // Left clicks go to visible scrollbars first, then start a data drag or an item drag. In
        // each case the screen returns before super sees the click.
        if (button == 0) {
            listOf(editorScroll, libraryScroll).firstOrNull { it.visible && it.isMouseOver(mouseX, mouseY) }?.let {
                selectingText = false
                focused = it
                return it.mouseClicked(mouseX, mouseY, button)
            }
            dataButtons.firstOrNull { it.first.isMouseOver(mouseX, mouseY) }?.let { draggingData = it; return true }
            libraryIndex(mouseX, mouseY)?.let { dragging = shownItems()[it].copyWithCount(1); pressedLibrary = it; return true }
        }
        val handled = super.mouseClicked(mouseX, mouseY, button)
        // Clicks that buttons handle hand focus back to the editor, so keyboard input keeps going
        // to the text.
        selectingText = button == 0 && handled && focused === editor
        if (handled && focused is NexusButton) focused = editor
        return handled
    }

    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (selectingText && button == 0) return editor.mouseDragged(mouseX, mouseY, button, dragX, dragY)
        // Drags are swallowed while an item or field is carried. Otherwise a focused scrollbar
        // receives the drag directly.
        return if (dragging != null || draggingData != null) true
        else if (focused === editorScroll || focused === libraryScroll) focused?.mouseDragged(mouseX, mouseY, button, dragX, dragY) == true
        else super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
    }

    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) selectingText = false
        // A scrollbar that is still dragging owns the release, even when the drag ended outside
        // it.
        listOf(editorScroll, libraryScroll).firstOrNull { it.dragging }?.let { return it.mouseReleased(mouseX, mouseY, button) }
        // A data field is inserted at the drop point over the editor, or at the caret when
        // released over its own button. Anywhere else the drag is discarded.
        if (button == 0) draggingData?.let { (source, datum) ->
            val run = PanelRun.Data(datum, editor.style)
            if (editor.isMouseOver(mouseX, mouseY)) editor.insertAt(run, mouseX, mouseY)
            else if (source.isMouseOver(mouseX, mouseY)) editor.insert(listOf(run))
            draggingData = null; focused = editor; return true
        }
        dragging?.let { stack ->
            if (button != 0) return super.mouseReleased(mouseX, mouseY, button)
            if (editor.isMouseOver(mouseX, mouseY)) insertItem(stack, mouseX, mouseY)
            else if (libraryIndex(mouseX, mouseY) == pressedLibrary) insertItem(stack)
            dragging = null; pressedLibrary = -1; return true
        }
        return super.mouseReleased(mouseX, mouseY, button)
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // The wheel over the library area (left column, from 110 to 270 below the top) moves the
        // row by the negated delta: one notch up, with vertical = 1, moves row 3 to row 2.
        if (mouseX < leftPos + 160 && mouseY >= topPos + 110 && mouseY < topPos + 270) {
            libraryScroll.move(libraryRow - vertical.toInt()); return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical)
    }

    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean {
        // Escape closes an open popup first, and only closes the screen when no popup is showing.
        if (key == GLFW.GLFW_KEY_ESCAPE && contextButtons.isNotEmpty()) { closeContext(); return true }
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true }
        if (focused?.keyPressed(key, scan, modifiers) == true) return true
        // The inventory key is consumed so that typing its letter does not close the screen.
        if (minecraft!!.options.keyInventory.matches(key, scan)) return true
        // Unhandled keys are not passed to super while a text widget is focused.
        return if (focused === editor || focused === search || focused === hex) false else super.keyPressed(key, scan, modifiers)
    }

    /**
     * Two case buttons, uppercase then lowercase, open 26 px apart below the Aa button.
     */
    private fun caseContext(x: Int, y: Int) {
        closeContext()
        listOf(true, false).forEachIndexed { i, upper ->
            val button = NexusButton(x, y + i * 26, 136,
                text(if (upper) "uppercase" else "lowercase"), NexusGlyph.FONT) { editor.changeCase(upper); closeContext(); focused = editor }
            button.height = 25; contextButtons.add(addRenderableWidget(button))
        }
    }

    fun dropArea(): Rect2i = Rect2i(editor.x, editor.y, editor.width, editor.height)
    /**
     * Empty stacks are ignored. Keys whose encoded components exceed 8192 characters are refused
     * with a notice. With coordinates the run goes at the drop point, otherwise at the caret.
     */
    fun insertItem(stack: ItemStack, mouseX: Double? = null, mouseY: Double? = null) {
        if (stack.isEmpty) return
        val key = ItemResourceCodec(minecraft!!.level!!.registryAccess()).key(stack)
        if (key.components.length > 8192) { notify("unsupported"); return }
        val run = PanelRun.Item(key)
        if (mouseX != null && mouseY != null) editor.insertAt(run, mouseX, mouseY) else editor.insert(listOf(run))
        focused = editor
    }

    internal fun itemContext(index: Int, mouseX: Int, mouseY: Int) {
        closeContext()
        // Only an item atom opens a menu; any other index, or one out of range, does nothing.
        val item = PanelEditing.atoms(editor.document).getOrNull(index) as? PanelRun.Item ?: return
        // The position is clamped so the 176 px wide menu of five 26 px rows (130 px) stays inside
        // the screen.
        val x = mouseX.coerceIn(leftPos + 166, leftPos + imageWidth - 182)
        val y = mouseY.coerceIn(topPos + 44, topPos + imageHeight - 150)
        // Each entry rewrites the item at index through updateItem. Delete returns null, and the
        // size entries step by 4 within 8..32.
        fun action(labelKey: String, glyph: NexusGlyph, selected: Boolean = false, change: (PanelRun.Item) -> PanelRun.Item?) {
            val button = NexusButton(x, y + contextButtons.size * 26,
                176, text(labelKey), glyph) {
                editor.updateItem(index, change); closeContext(); focused = editor
            }
            button.height = 25; button.selected = selected; contextButtons.add(addRenderableWidget(button))
        }
        action("stock_link", NexusGlyph.NETWORK, item.linked) { it.copy(linked = !it.linked) }
        action("caption", NexusGlyph.TAG, item.caption) { it.copy(caption = !it.caption) }
        action("larger", NexusGlyph.PLUS) { it.copy(style = it.style.copy(size = (it.style.size + 4).coerceAtMost(32))) }
        action("smaller", NexusGlyph.MINUS) { it.copy(style = it.style.copy(size = (it.style.size - 4).coerceAtLeast(8))) }
        action("delete", NexusGlyph.TRASH) { null }
    }

    private fun closeContext() {
        // Each popup button is removed from the screen before the list is emptied.
        contextButtons.toList().forEach(::removeWidget)
        contextButtons.clear()
    }

    /**
     * Saves the editor's document into draft and restores the screen scale changed in init.
     */
    override fun removed() { if (::editor.isInitialized) draft = editor.document; super.removed(); NexusScreenScale.restore(minecraft!!) }

    private fun text(key: String, vararg args: Any) =
        Component.translatable("gui.nexus_storage.sign.$key", *args)
}
