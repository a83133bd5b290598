/*
 * Draws a title as a 26-high heading row that takes no input, scaled to 0.9 and centred vertically
 * across the full width.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component

/** Non-interactive heading for a group of settings. */
class NexusSettingsSection(
    x: Int,
    y: Int,
    width: Int,
    title: Component,
) : AbstractWidget(x, y, width, 26, title) {
    init {
        // Starts inactive, so the heading does not respond to clicks.
        active = false
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusTypography.vertical(
            graphics, message, x, y + height / 2f, width, NexusTheme.Text.primary, 0.9f,
        )
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        // Narrated with the default button narration of the title.
        defaultButtonNarrationText(output)
    }
}
