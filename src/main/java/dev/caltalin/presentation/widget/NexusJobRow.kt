/*
 * Draws one clickable row for a job taken from a TerminalRow. The left half holds the resource
 * icon with its amount and the resource name. The right half holds a state glyph and the state's
 * translated text, and a thin progress bar runs under the text. The caller assigns row, and
 * nothing is drawn while it is null.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

class NexusJobRow(x: Int, y: Int, width: Int, pressed: () -> Unit) : NexusButton(x, y, width, Component.empty(), null, pressed) {
    var row: TerminalRow? = null

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // With no row set, the method returns before anything is drawn, including the focus ring
        // and the panel.
        val rowValue = row ?: return
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (selected) NexusTheme.Panel.selected else NexusTheme.Panel.default,
            if (!selected && !isHoveredOrFocused) NexusTheme.Border.subtle else NexusTheme.Border.accent,
        )
        NexusResourceIcon.draw(
            graphics,
            rowValue.item,
            rowValue.fluid,
            x + 2,
            y + 2,
            rowValue.amount.toString(),
        )
        // A non-empty fluid takes precedence, so the fluid's name is shown instead of the item's.
        val name = if (rowValue.fluid.isEmpty) rowValue.item.hoverName else rowValue.fluid.hoverName
        // The name is kept inside the left half. For example, a 200 px row gives 200 / 2 − 32 = 68
        // px of name width, starting at x + 24.
        NexusTypography.vertical(graphics, name, x + 24, y + 7f, width / 2 - 32, NexusTheme.Text.primary, 0.85f)
        // Any state string not listed here, including unknown ones, falls back to the warning
        // glyph.
        NexusIcons.draw(
            graphics,
            when (rowValue.jobState) {
                "RUNNING" -> NexusGlyph.PLAY
                "QUEUED", "WAITING_DEPENDENCY" -> NexusGlyph.CLOCK
                "CANCELLING", "CANCELLED" -> NexusGlyph.STOP
                "COMPLETED" -> NexusGlyph.CHECK
                else -> NexusGlyph.WARNING
            },
            x + width / 2,
            y + 2,
            10,
            NexusTheme.Text.secondary,
        )
        // The translation key is built from the lower-cased state, so "RUNNING" becomes
        // gui.nexus_storage.job.running. The text starts 13 px past the glyph and fills the rest
        // of the right half minus a 6 px margin.
        NexusTypography.vertical(
            graphics,
            Component.translatable("gui.nexus_storage.job.${rowValue.jobState.lowercase()}"),
            x + width / 2 + 13,
            y + 7f,
            width / 2 - 6 - 13,
            NexusTheme.Text.secondary,
            0.85f,
        )
        // The bar is 2 px tall and sits 6 px above the bottom edge. It spans from x + 24 to 8 px
        // short of the right edge and is filled from the completed and total values.
        NexusProgressBar.draw(graphics, x + 24, y + height - 6, width - 32, 2, rowValue.completed, rowValue.total)
    }
}
