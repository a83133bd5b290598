/*
 * Edits a sign panel's rich document as a flat list of atoms from PanelEditing, laid out and drawn
 * at a fixed logical resolution of 192 units per panel column and row and scaled to fit the
 * widget. Mouse and key events move a caret and an anchor that bound the selection; every content
 * edit funnels through insert or commit, which rebuild the document, reject invalid or overflowing
 * results and push an undo snapshot. Layouts are cached per document, readings and wall-clock
 * second, and both hit-testing and caret scrolling read that cache.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.domain.signage.PanelAlignment
import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelEditing
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.domain.signage.PanelStyle
import dev.caltalin.infrastructure.signage.PanelReadings
import dev.caltalin.presentation.widget.NexusCanvas

import java.util.Locale

import kotlin.collections.ArrayDeque
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

import org.lwjgl.glfw.GLFW

/**
 * Rich text editor drawn on the panel preview. It edits the document atom by
 * atom and measures it with [RichPanelLayout].
 */
class PanelEditor(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    val columns: Int,
    val rows: Int,
    initial: PanelDocument,
    private val changed: () -> Unit,
    private val rejected: () -> Unit,
    private val context: (atom: Int, mouseX: Int, mouseY: Int) -> Unit,
) : AbstractWidget(x, y, width, height, Component.translatable("gui.nexus_storage.sign.editor")) {
    var document = initial
        private set
    var style = PanelStyle()
        private set
    var readings: PanelReadings = PanelReadings()
    var guides = true
    var scroll = 0
    /**
     * Logical units per panel; guides, layout width and the overflow limit all use this grid.
     */
    val logicalWidth get() = columns * 192
    val logicalHeight get() = rows * 192
    /**
     * Maps logical units to pixels inside a 6-pixel inner margin; for example width 396 with 2
     * columns gives (396 - 12) / 384 = 1.0.
     */
    val scale get() = (width - 12f) / logicalWidth

    /**
     * Content height in pixels, taken as the panel height or a taller layout, minus the visible
     * area less its 12 pixels of padding; for example a 192-unit layout at scale 1 in a 100-pixel
     * widget allows 104 pixels of scroll, and shorter content clamps to 0.
     */
    val maximumScroll get() =
        ((max(logicalHeight.toFloat(), layout().height) * scale - height + 12).toInt()).coerceAtLeast(0)

    var caret = 0
        private set

    private var anchor = 0
    private var pendingSurrogate: Char? = null
    private val undo = ArrayDeque<Edit>()
    private val redo = ArrayDeque<Edit>()

    /**
     * Half-open range, so an empty range means a bare caret; caret may sit before or after anchor.
     */
    val selection get() = min(caret, anchor) until max(caret, anchor)
    private var layoutDocument: PanelDocument? = null
    private var layoutReadings: PanelReadings? = null
    private var layoutTime = 0L
    private var measured = RichPanelLayout.Layout(emptyList(), 0f, 12f, 12f)
    private var preview = measured

    /**
     * Rebuilds both layouts when the document or readings differ by equality, or when the current
     * second changes, so time-dependent readings refresh about once per second. The flagged layout
     * is used for drawing, hit-testing and caret placement; preview() returns the unflagged one.
     */
    fun layout(): RichPanelLayout.Layout {
        val time = System.currentTimeMillis() / 1000
        if (layoutDocument != document || layoutReadings != readings || time != layoutTime) {
            measured = RichPanelLayout.layout(document, logicalWidth, readings, true)
            preview = RichPanelLayout.layout(document, logicalWidth, readings)
            layoutDocument = document; layoutReadings = readings; layoutTime = time
        }
        return measured
    }

    fun preview(): RichPanelLayout.Layout { layout(); return preview }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusCanvas.rounded(graphics, x, y, width, height, 6f, 0xFF090C0F.toInt())
        graphics.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1)
        graphics.pose().pushPose()
        graphics.pose().translate(x + 6f, y + 6f - scroll, 0f)
        graphics.pose().scale(scale, scale, 1f)
        if (guides) {
            for (column in 1 until columns) graphics.fill(column * 192, 0, column * 192 + 1, logicalHeight, 0x442A404A)
            for (row in 1 until rows) graphics.fill(0, row * 192, logicalWidth, row * 192 + 1, 0x442A404A)
        }
        val designer = layout()
        RichPanelLayout.draw(graphics, designer, selection, true)
        // Blinks with a 500 ms half-period; a caret past the last box uses the layout's end point
        // and a default height of 18.
        if (isFocused && System.currentTimeMillis() / 500 % 2L == 0L) {
            val box = designer.boxes.getOrNull(caret)
            val cx = box?.x ?: designer.endX; val cy = box?.y ?: designer.endY
            graphics.fill(cx.toInt(), cy.toInt(), cx.toInt() + 1, (cy + (box?.height ?: 18f)).toInt(), 0xFF8BCED1.toInt())
        }
        graphics.pose().popPose()
        graphics.disableScissor()
    }

    /**
     * Undoes the translate and scale from renderWidget to get logical coordinates. Points below
     * the last box map to the end. Otherwise the score multiplies vertical distance to a box's
     * centre by logicalWidth, so a box one unit closer vertically always wins over any horizontal
     * difference, and horizontal distance is zero inside a box's span. The result is the box's own
     * index, plus one when the point lies right of its midpoint.
     */
    fun indexAt(mouseX: Double, mouseY: Double): Int {
        val px = ((mouseX - x - 6) / scale).toFloat()
        val py = ((mouseY - y - 6 + scroll) / scale).toFloat()
        val boxes = layout().boxes
        if (boxes.isEmpty() || py > boxes.last().y + boxes.last().height) return boxes.size
        val hit = boxes.minByOrNull {
            abs(py - (it.y + it.height / 2)) * logicalWidth + abs(px - px.coerceAtMost(it.x + it.width).coerceAtLeast(it.x))
        }
        return hit?.let { it.index + if (px > it.x + it.width / 2) 1 else 0 } ?: 0
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (!active || !isMouseOver(mouseX, mouseY)) return false
        val atom = indexAt(mouseX, mouseY)
        // Right click hit-tests item boxes exactly, converting each box to screen pixels, and is
        // consumed even when no item is hit.
        if (button == 1) {
            val item = layout().boxes.firstOrNull {
                it.run is PanelRun.Item
                    && mouseX in (x + 6 + it.x * scale).toDouble()..(x + 6 + (it.x + it.width) * scale).toDouble()
                    && mouseY in (y + 6 + it.y * scale - scroll).toDouble()..(y + 6 + (it.y + it.height) * scale - scroll).toDouble()
            }
            if (item != null) context(item.index, mouseX.toInt(), mouseY.toInt())
            return true
        }
        if (button != 0) return false
        caret = atom
        // Shift-click keeps the old anchor and so extends the selection; the typing style is then
        // taken from the atom after the caret.
        if (!Screen.hasShiftDown()) anchor = caret
        layout().boxes.getOrNull(caret)?.run?.style?.let { style = it }
        isFocused = true
        return true
    }

    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the caret moves during a drag, so the anchor from the click becomes the other end
        // of the selection.
        if (button != 0 || !isFocused) return false
        caret = indexAt(mouseX, mouseY)
        ensureCaret()
        return true
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (!isMouseOver(mouseX, mouseY)) return false
        // Each wheel notch scrolls 28 pixels.
        scroll = (scroll - vertical * 28).toInt().coerceIn(0, maximumScroll)
        return true
    }

    /**
     * Replaces the selection with the atoms of the given runs, each run split by wrapping it in a
     * one-run document; an empty list therefore deletes the selection. The caret lands after the
     * inserted atoms.
     */
    fun insert(runs: List<PanelRun>) {
        val atoms = PanelEditing.atoms(document).toMutableList()
        val start = min(caret, anchor)
        atoms.subList(start, max(caret, anchor)).clear()
        val inserted = runs.flatMap { PanelEditing.atoms(PanelDocument.rich(listOf(it))) }
        atoms.addAll(start, inserted)
        commit(atoms, start + inserted.size)
    }

    fun insertAt(run: PanelRun, mouseX: Double, mouseY: Double) {
        caret = indexAt(mouseX, mouseY)
        anchor = caret
        insert(listOf(run))
    }

    fun text(value: String) {
        if (!PanelDocument.validText(value)) {
            rejected()
            return
        }
        insert(PanelEditing.parse(value, style))
        val atoms = PanelEditing.atoms(document)
        // Collects the text atoms on the caret's line back to the nearest newline or non-text
        // atom, keeping at most 64, to look for a %name% token just typed.
        val before = atoms.take(caret).takeLastWhile { it is PanelRun.Text && it.value != "\n" }
        val affix = before.takeLast(64)
            .joinToString("") { (it as PanelRun.Text).value }
        val match = Regex("%([a-z_]+)%$").find(affix) ?: return
        val datum = PanelDatum.parse(match.groupValues[1]) ?: return
        // Counts code points because the anchor arithmetic assumes one text atom per code point; a
        // six-code-point token such as %abcd% moves the anchor six atoms back so the second insert
        // replaces it with a data run. This adds a second undo entry after the one for the typed
        // text.
        val removed = match.value.codePointCount(0, match.value.length)
        anchor = caret - removed
        insert(listOf(PanelRun.Data(datum, style)))
    }

    /**
     * Changes the typing style and, with a selection, copies onto each selected atom only the
     * fields that this change altered; toggling bold over mixed colours keeps each atom's colour.
     * The selection is kept.
     */
    fun format(change: (PanelStyle) -> PanelStyle) {
        val old = style
        style = change(style)
        if (caret == anchor) return
        val atoms = PanelEditing.atoms(document).mapIndexed { index, atom ->
            if (index in selection) PanelEditing.style(atom, atom.style.copy(
                color = if (old.color != style.color) style.color else atom.style.color,
                size = if (old.size != style.size) style.size else atom.style.size,
                bold = if (old.bold != style.bold) style.bold else atom.style.bold,
                italic = if (old.italic != style.italic) style.italic else atom.style.italic,
                underline = if (old.underline != style.underline) style.underline else atom.style.underline,
            )) else atom
        }
        commit(atoms, caret, anchor)
    }

    fun align(value: PanelAlignment) {
        // Changes alignment directly instead of through commit, so no validation or height check
        // applies, but it is still undoable.
        remember(); document = document.copy(alignment = value); changed()
    }

    fun changeCase(uppercase: Boolean) {
        if (selection.isEmpty()) return
        val atoms = PanelEditing.atoms(document)
        val start = selection.first
        // Case mapping can change the number of code points, so the result is split again into one
        // text atom per code point and the new selection spans the replacement; non-text atoms
        // pass through unchanged.
        val replacement = atoms.slice(selection).flatMap { atom ->
            if (atom !is PanelRun.Text) return@flatMap listOf(atom)
            (if (uppercase) atom.value.uppercase(Locale.ROOT) else atom.value.lowercase(Locale.ROOT))
                .codePoints().toArray().map { PanelRun.Text(String(Character.toChars(it)), atom.style) }
        }
        commit(atoms.take(start) + replacement + atoms.drop(selection.last + 1), start + replacement.size, start)
    }

    fun updateItem(index: Int, change: (PanelRun.Item) -> PanelRun.Item?) {
        val atoms = PanelEditing.atoms(document).toMutableList()
        val item = atoms.getOrNull(index) as? PanelRun.Item ?: return
        // A null result from change deletes the item, and the caret is clamped because the list
        // may shrink by one.
        change(item)?.let { atoms[index] = it } ?: atoms.removeAt(index)
        commit(atoms, min(caret, atoms.size))
    }

    private fun remember() {
        // Keeps at most 64 undo steps by dropping the oldest; any new edit invalidates redo.
        if (undo.size >= 64) undo.removeFirst()
        undo.addLast(Edit(document, caret, anchor))
        redo.clear()
    }

    /**
     * Rejects atoms that PanelEditing.document refuses with IllegalArgumentException.
     */
    private fun commit(atoms: List<PanelRun>, nextCaret: Int, nextAnchor: Int = nextCaret) {
        val next = try {
            PanelEditing.document(atoms, document.alignment)
        } catch (e: IllegalArgumentException) {
            rejected(); return
        }
        val height = RichPanelLayout.layout(next, logicalWidth, readings).height
        // Rejects a result taller than the panel only if it is not shorter than the current
        // preview, so edits that shrink an already overflowing document still pass.
        if (height > logicalHeight && height >= preview().height) { rejected(); return }
        // Snapshot is taken before the document changes, so undo restores the prior state with its
        // caret and anchor.
        remember()
        document = next
        caret = nextCaret
        anchor = nextAnchor
        ensureCaret()
        changed()
    }

    private fun ensureCaret() {
        val designer = layout()
        val box = designer.boxes.getOrNull(caret)
        // Caret top and bottom in pixels relative to the scrolled content; scroll moves just
        // enough to show the caret row within the 12 pixels of padding.
        val top = ((box?.y ?: designer.endY) * scale) + 6
        val bottom = top + (box?.height ?: 18f) * scale
        if (top < scroll) scroll = top.toInt()
        if (bottom > scroll + height - 12) scroll = (bottom - height + 12).toInt()
        scroll = scroll.coerceIn(0, maximumScroll)
    }

    override fun charTyped(character: Char, modifiers: Int): Boolean {
        // Control combinations are left to keyPressed.
        if (!isFocused || modifiers and GLFW.GLFW_MOD_CONTROL != 0) return false
        // A high surrogate is held until the next character; a matching low surrogate forms one
        // code point, while lone low surrogates and control characters are dropped, as is a held
        // surrogate followed by anything else.
        if (character.isHighSurrogate()) { pendingSurrogate = character; return true }
        val pair = pendingSurrogate.also { pendingSurrogate = null }
        if (pair != null && character.isLowSurrogate()) text("$pair$character")
        else if (!character.isISOControl() && !character.isLowSurrogate()) text(character.toString())
        return true
    }

    override fun keyPressed(key: Int, scanCode: Int, modifiers: Int): Boolean {
        if (!isFocused) return false
        val ctrl = modifiers and GLFW.GLFW_MOD_CONTROL != 0
        val shift = modifiers and GLFW.GLFW_MOD_SHIFT != 0
        val atoms = PanelEditing.atoms(document)
        if (ctrl) {
            when (key) {
                GLFW.GLFW_KEY_A -> { anchor = 0; caret = atoms.size }
                GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_X -> {
                    Minecraft.getInstance().keyboardHandler.clipboard =
                        atoms.filterIndexed { i, _ -> i in selection }
                            .joinToString("", transform = PanelRunPlainText(PanelEditing))
                    // Cut copies first and then deletes the selection through insert, making the
                    // deletion one undo step.
                    if (key == GLFW.GLFW_KEY_X) insert(emptyList())
                }
                // Normalises CRLF and bare CR to LF and goes through text, so pasted text is
                // validated and %name% tokens at its end are converted.
                GLFW.GLFW_KEY_V -> text(
                    Minecraft.getInstance().keyboardHandler.clipboard
                        .replace("\r\n", "\n").replace('\r', '\n')
                )
                GLFW.GLFW_KEY_B -> format { it.copy(bold = !it.bold) }
                GLFW.GLFW_KEY_I -> format { it.copy(italic = !it.italic) }
                GLFW.GLFW_KEY_U -> format { it.copy(underline = !it.underline) }
                GLFW.GLFW_KEY_Y, GLFW.GLFW_KEY_Z -> {
                    // Y or Shift+Z redoes and Z alone undoes; the current state goes onto the
                    // opposite stack. Restored snapshots bypass commit, so no height check runs.
                    val from = if (key == GLFW.GLFW_KEY_Y || shift) redo else undo
                    val to = if (key == GLFW.GLFW_KEY_Y || shift) undo else redo
                    if (from.isNotEmpty()) {
                        to.addLast(Edit(document, caret, anchor))
                        from.removeLast().let { document = it.document; caret = it.caret; anchor = it.anchor }
                        ensureCaret(); changed()
                    }
                }
                else -> return false
            }
            return true
        }
        when (key) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> text("\n")
            GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                // With no selection, backspace or delete first extends the anchor one atom back or
                // forward so insert removes that atom; at either document edge the clamp leaves an
                // empty range.
                if (caret == anchor) anchor = (caret + if (key == GLFW.GLFW_KEY_BACKSPACE) -1 else 1).coerceIn(0, atoms.size)
                insert(emptyList())
            }
            GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END -> {
                caret = when (key) {
                    GLFW.GLFW_KEY_RIGHT -> (caret + 1).coerceAtMost(atoms.size)
                    GLFW.GLFW_KEY_LEFT -> (caret - 1).coerceAtLeast(0)
                    // indexOfLast gives -1 when no newline precedes the caret, so Home goes to 0.
                    GLFW.GLFW_KEY_HOME -> atoms.take(caret).indexOfLast { it is PanelRun.Text && it.value == "\n" } + 1
                    GLFW.GLFW_KEY_END -> atoms.drop(caret).indexOfFirst { it is PanelRun.Text && it.value == "\n" }
                        .let { if (it < 0) atoms.size else caret + it }
                    else -> {
                        val layout = layout()
                        val box = layout.boxes.getOrNull(caret)
                        val tx = box?.x ?: layout.endX
                        // Up and Down probe a point 10 logical units above the caret box or below
                        // its bottom at the same x, convert it back to screen coordinates and
                        // reuse indexAt.
                        val row = ((box?.y ?: layout.endY) + if (key == GLFW.GLFW_KEY_UP) -10f
                            else (box?.height ?: 18f) + 10f) * scale
                        indexAt(x + 6.0 + tx * scale, y + 6.0 + row - scroll)
                    }
                }
                // Shift keeps the anchor, so navigation extends the selection.
                if (!shift) anchor = caret
                ensureCaret()
            }
            else -> return false
        }
        return true
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
        output.add(NarratedElementType.USAGE, Component.translatable("gui.nexus_storage.sign.editor_keys"))
    }

    /**
     * Snapshot for the undo and redo stacks, holding the document with the caret and anchor at
     * that moment.
     */
    private data class Edit(val document: PanelDocument, val caret: Int, val anchor: Int)
}
