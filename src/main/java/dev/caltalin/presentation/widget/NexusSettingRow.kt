/*
 * Lays out one setting as a caption on the left and a child control pinned to the right edge,
 * centred vertically in a 26-high row. refresh copies the row's position, active and visible state
 * to the control and rebuilds message as the caption plus the control's message. It runs before
 * every draw and click, so the control follows the row. Clicks, keys, focus and narration on the
 * row are passed to the control.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.sounds.SoundManager
import net.minecraft.network.chat.Component

/** Caption on the left with one control aligned to the row's right edge. */
class NexusSettingRow(
    x: Int,
    y: Int,
    width: Int,
    private val caption: Component,
    val control: AbstractWidget,
) : AbstractWidget(x, y, width, 26, caption) {
    /**
     * Must run before the control is drawn or clicked, because the control's position is worked
     * out from the row's here.
     */
    fun refresh() {
        control.x = x + width - control.width
        control.y = y + (height - control.height) / 2
        control.active = active
        control.visible = visible
        message = caption.copy().append(": ").append(control.message)
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        refresh()
        // The caption width leaves 224 pixels for the control plus a 12-pixel gap.
        NexusTypography.vertical(
            graphics, caption,
            x, y + height / 2f,
            width - 224 - 12,
            if (active) NexusTheme.Text.primary else NexusTheme.Text.disabled,
            0.9f,
        )
        control.render(graphics, mouseX, mouseY, partialTick)
        if (isFocused) graphics.fill(x, y + height - 1, x + width, y + height, NexusTheme.Border.accent)
    }

    override fun onClick(mouseX: Double, mouseY: Double, button: Int) {
        refresh()
        // A NexusToggle flips on a click anywhere in the row, while any other control gets the
        // click only when it lands on that control.
        if (control is NexusToggle) {
            control.onPress()
        } else if (control.isMouseOver(mouseX, mouseY)) {
            control.onClick(mouseX, mouseY, button)
        }
    }

    /**
     * An inactive row reports keys as unhandled and does not pass them on.
     */
    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        active && control.keyPressed(keyCode, scanCode, modifiers)

    override fun playDownSound(manager: SoundManager) {
        // A segmented control plays its own sound only when its selection changes, so the row adds
        // no sound for it.
        if (control !is NexusSegmentedControl) NexusControlSound.play(manager)
    }

    override fun setFocused(focused: Boolean) {
        super.setFocused(focused)
        // Focus is mirrored so the control can draw its own focused state.
        control.isFocused = focused
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
        if (active) {
            output.add(
                NarratedElementType.USAGE,
                Component.translatable(
                    if (control is NexusSegmentedControl) "gui.nexus_storage.segment_usage"
                    else "gui.nexus_storage.toggle_usage",
                ),
            )
        }
    }
}
