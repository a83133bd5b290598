/*
 * Extends the vanilla EditBox into a search box that can draw its own frame, centre its text
 * inside that frame, and keep a 20-pixel strip at the right edge for a clear button. Calling
 * frame() moves drawing, hit testing and clicks from the EditBox's own 20-high bounds to the
 * frame's rectangle. Without a frame, the field acts like a borderless EditBox. The private
 * editable flag copies whatever is passed to setEditable, so rendering and clicks can check it
 * along with active. Clearing happens in onClick through setValue, and getInnerWidth keeps the
 * text out of the clear button's strip.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTextMetrics
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.EditBox
import net.minecraft.network.chat.Component

/** Search field with an optional drawn frame and an optional clear button at its right edge. */
class NexusSearchField(
    font: Font,
    x: Int,
    y: Int,
    width: Int,
    maxLength: Int,
    label: Component = Component.translatable("gui.nexus_storage.search"),
) : EditBox(font, x, y, width, 20, label) {
    /**
     * Drawing and hit rectangle set by frame(); while it is null, the EditBox bounds are used.
     */
    private var frame: Frame? = null
    /**
     * Kept in step by setEditable so that renderWidget and onClick can read whether the field can
     * be edited.
     */
    private var editable = true

    init {
        setMaxLength(maxLength)
        setTextColor(NexusTheme.Text.primary)
        setTextColorUneditable(NexusTheme.Text.disabled)
        setHint(label)
        // The EditBox border is turned off, so any visible outline comes from the frame drawn in
        // renderWidget.
        setBordered(false)
    }

    /**
     * Returns this so the call can be chained after construction, and a later call replaces the
     * earlier frame. The frame rectangle is separate from the widget's own x, y and width.
     */
    fun frame(
        x: Int,
        y: Int,
        width: Int,
        height: Int = 20,
        clearable: Boolean = false,
        searchIcon: Boolean = false,
    ): NexusSearchField = apply { frame = Frame(x, y, width, height, clearable, searchIcon) }

    override fun setEditable(editable: Boolean) {
        this.editable = editable
        super.setEditable(editable)
    }

    /**
     * With a clear button, the text area gives up the 20-pixel strip the button uses and never
     * drops below 1. For example, a super inner width of 100 becomes 80.
     */
    override fun getInnerWidth(): Int =
        (super.getInnerWidth() - if (frame?.clearable == true) 20 else 0).coerceAtLeast(1)

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        frame?.let {
            NexusFocus.draw(graphics, it.x, it.y, it.width, it.height, isFocused, active && editable)
            NexusPanel.draw(
                graphics,
                it.x, it.y, it.width, it.height,
                NexusTheme.Background.surface,
                if (isFocused && active && editable) NexusTheme.Border.accent else NexusTheme.Border.default,
            )
        }
        graphics.pose().pushPose()
        try {
            // The text is shifted only when there is a frame. EditBox draws relative to the
            // widget's y, so the offset is the centred origin minus y. The hint's bounds are
            // measured when the value is empty.
            if (frame != null) {
                // Vertically centre the text (or hint) inside the frame by its ink bounds
                val ink = NexusTextMetrics.bounds(
                    graphics,
                    if (value.isEmpty()) message else Component.literal(value),
                    1f,
                )
                graphics.pose().translate(
                    0f,
                    ink.origin(frame!!.y + frame!!.height / 2f, 1f) - y,
                    0f,
                )
            }
            super.renderWidget(graphics, mouseX, mouseY, partialTick)
        } finally {
            graphics.pose().popPose()
        }
        // The search glyph uses the same right-hand spot as the clear button, so it shows only
        // when the frame is not clearable.
        frame?.takeIf { it.searchIcon && !it.clearable }?.let {
            NexusIcons.draw(graphics, NexusGlyph.SEARCH, it.x + it.width - 17, it.y + (it.height - 14) / 2, 14, NexusTheme.Text.secondary)
        }
        // The clear button appears only for a clearable frame with text in it; otherwise rendering
        // stops here.
        val geometry = frame?.takeIf { it.clearable && value.isNotEmpty() } ?: return
        val hitX = geometry.x + geometry.width - 20
        // The hover highlight shows only when the field can change and the mouse is inside the
        // 20-pixel strip. Both ranges are half-open.
        if (
            editable && active &&
            mouseX in hitX..<geometry.x + geometry.width &&
            mouseY in geometry.y..<geometry.y + geometry.height
        ) {
            NexusCanvas.rounded(
                graphics,
                hitX.toFloat(), geometry.y.toFloat(),
                20f, geometry.height.toFloat(),
                2f,
                NexusTheme.Panel.hover,
            )
        }
        // The 14-pixel glyph sits 3 pixels into the strip and is centred vertically. For example,
        // a height of 20 gives a top offset of 3.
        NexusIcons.draw(
            graphics,
            NexusGlyph.CLOSE,
            hitX + 3,
            geometry.y + (geometry.height - 14) / 2,
            14,
            if (active && editable) NexusTheme.Text.secondary else NexusTheme.Text.disabled,
        )
    }

    /**
     * With a frame, hovering is tested against the frame rectangle, and an invisible field never
     * counts as hovered.
     */
    override fun isMouseOver(mouseX: Double, mouseY: Double): Boolean =
        frame?.let {
            visible &&
                mouseX >= it.x && mouseX < it.x + it.width &&
                mouseY >= it.y && mouseY < it.y + it.height
        } ?: super.isMouseOver(mouseX, mouseY)

    /**
     * A click counts only when the field is active and the mouse is over the frame or the widget.
     */
    override protected fun clicked(mouseX: Double, mouseY: Double): Boolean =
        active && isMouseOver(mouseX, mouseY)

    override fun onClick(mouseX: Double, mouseY: Double, button: Int) {
        val geometry = frame
        // Only the horizontal position is tested here. Any click at or right of the strip's left
        // edge clears the text instead of placing the cursor.
        if (
            geometry?.clearable == true &&
            editable &&
            active &&
            mouseX >= geometry.x + geometry.width - 20
        ) {
            // Returning early skips the EditBox's cursor placement for this click.
            setValue("")
            return
        }
        super.onClick(mouseX, mouseY, button)
    }

    private data class Frame(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val clearable: Boolean,
        val searchIcon: Boolean,
    )
}
