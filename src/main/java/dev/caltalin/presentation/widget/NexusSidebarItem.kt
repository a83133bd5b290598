/*
 * Draws one sidebar entry with a focus ring, a rounded highlight when selected or hovered, a left
 * accent bar when selected, then the mode's glyph and label. Each frame it measures the label at
 * its 0.80 display scale against the space right of the glyph. It only replaces the tooltip when
 * that truncation result changes.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component

/** A sidebar navigation cell with a mode glyph and its label; truncated labels get a tooltip. */
internal class NexusSidebarItem(
    x: Int,
    y: Int,
    width: Int,
    private val mode: TerminalMode,
    label: Component,
    pressed: () -> Unit
) : NexusButton(x, y, width, label, pressed = pressed) {

    /**
     * Last truncation result seen, so the tooltip is rebuilt only when it flips rather than on
     * every frame.
     */
    private var shortened = false

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        if (selected || isHoveredOrFocused) {
            NexusCanvas.rounded(graphics, x, y, width, height, 3f,
                if (selected) NexusTheme.Background.surface else NexusTheme.Panel.hover)
        }
        // One-pixel accent bar on the left edge, inset 7 pixels from top and bottom.
        if (selected) graphics.fill(x, y + 7, x + 1, y + height - 7, NexusTheme.Accent.primary)
        val glyphSize = 13
        NexusIcons.draw(
            graphics, glyphs.getValue(mode),
            x + 6f, y + (height - glyphSize) / 2f, glyphSize.toFloat(),
            if (selected) NexusTheme.Accent.bright else NexusTheme.Text.secondary
        )
        val font = NexusFonts.font
        // The label starts at x + 25, past the 13-pixel glyph drawn at x + 6, and keeps a 4-pixel
        // right margin; a width of 100 leaves 71 pixels.
        val availableLength = width - 25 - 4
        val textWidth = font.width(message).toFloat()
        // Measure at the display scale so the tooltip follows the label as actually drawn.
        val truncated = textWidth * NexusTypography.scale(message, .80f) > availableLength
        if (shortened != truncated) {
            shortened = truncated
            // The full message appears as a tooltip only while the drawn label is cut short.
            tooltip = if (truncated) Tooltip.create(message) else null
        }
        NexusTypography.vertical(
            graphics, message, x + 25, y + height / 2f, availableLength,
            if (selected) NexusTheme.Text.primary else NexusTheme.Text.secondary, .80f
        )
    }

    companion object {
        /**
         * getValue throws if a mode is missing here, so every mode that can reach an item needs an
         * entry; HOST reuses the machine glyph.
         */
        private val glyphs = mapOf(
            TerminalMode.STORAGE to NexusGlyph.STORAGE,
            TerminalMode.CRAFTING to NexusGlyph.CRAFT,
            TerminalMode.MACHINES to NexusGlyph.MACHINE,
            TerminalMode.HOST to NexusGlyph.MACHINE,
            TerminalMode.SERVERS to NexusGlyph.SERVER,
            TerminalMode.MONITOR to NexusGlyph.MONITOR,
            TerminalMode.TECHNOLOGY to NexusGlyph.TECHNOLOGY,
            TerminalMode.NETWORK to NexusGlyph.NETWORK,
            TerminalMode.JOBS to NexusGlyph.JOBS,
            TerminalMode.SETTINGS to NexusGlyph.SETTINGS
        )
    }
}
