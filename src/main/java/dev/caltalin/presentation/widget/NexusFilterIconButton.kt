/*
 * Draws an icon-only toggle button for a filter bar and shows its message in a popover once the
 * pointer has rested on it. The caller must call renderPopover every frame, because that method
 * both starts and resets the hover timer. The label colour and a small corner dot show whether the
 * button is inactive, selected or idle.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.Util
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

open class NexusFilterIconButton(
    x: Int,
    y: Int,
    label: Component,
    pressed: () -> Unit,
    private val symbol: NexusGlyph? = null,
) : NexusButton(x, y, 20, label, null, pressed) {
    /**
     * Holds the time in milliseconds when the current hover began, or null while the button is not
     * hovered or is hidden.
     */
    private var hoverStart: Long? = null

    /**
     * The base narration goes out first, and the toggle hint is added after it.
     */
    override fun updateWidgetNarration(output: NarrationElementOutput) {
        super.updateWidgetNarration(output)
        output.add(
            NarratedElementType.HINT,
            Component.translatable("gui.nexus_storage.filter.toggle_hint"))
    }

    fun renderPopover(graphics: GuiGraphics, screenWidth: Int, screenHeight: Int) {
        // Clearing the start time here makes every new hover restart the delay; this only works if
        // the method runs every frame.
        if (!visible || !isHovered) {
            hoverStart = null
            return
        }
        val now = Util.getMillis()
        // On the first hovered frame the start is set to now, so the elapsed time is 0. For
        // example, a hover that starts at 1000 ms shows the popover from the frame at 1300 ms
        // onward.
        val start = hoverStart ?: now.also { hoverStart = it }
        // The popover only appears after the pointer has rested on the button for 300 ms.
        if (now - start >= 300) {
            // The popover is anchored at the button's horizontal centre, 4 px below its bottom
            // edge, and the screen size is passed through.
            NexusPopover.draw(
                graphics, message, x + width / 2, y + height + 4, screenWidth, screenHeight)
        }
    }

    /**
     * Subclasses can override this to draw another icon. The default draws the symbol inset by 2
     * px on every side, so a 20 px button gets a 16 px icon, and it draws nothing when the symbol
     * is null.
     */
    protected open fun drawIcon(graphics: GuiGraphics, color: Int) {
        symbol?.let { NexusIcons.draw(graphics, it, x + 2f, y + 2f, width - 4f, color) }
    }

    override fun renderLabel(graphics: GuiGraphics) {
        // The inactive check comes first, so a selected button that is inactive is drawn in the
        // disabled colour, not the accent.
        val color =
            when {
                !active -> NexusTheme.Text.disabled
                selected -> NexusTheme.Accent.primary
                else -> NexusTheme.Text.secondary
            }
        drawIcon(graphics, color)
        // The selected marker is a 2×2 dot placed 5 px in from the right edge; it turns grey while
        // the button is inactive.
        if (selected) {
            NexusCanvas.rounded(
                graphics,
                x + width - 5f,
                y + 2f,
                2f,
                2f,
                1f,
                if (active) NexusTheme.Accent.bright else NexusTheme.Text.disabled,
            )
        }
    }
}
