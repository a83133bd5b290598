/*
 * Draws a 44 px header row containing a mark, a title with an optional subtitle, right-aligned
 * status text with a coloured dot, an optional wired or wireless icon and a bottom divider line.
 * The status width is worked out first, and the title column gets whatever space remains between x
 * + 48 and the status. The status colour is green-style success when online and warning when not.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import kotlin.math.ceil
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

object NexusIdentityHeader {
    const val height = 44

    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        title: Component,
        subtitle: Component = Component.empty(),
        status: Component = Component.empty(),
        online: Boolean = true,
        wireless: Boolean? = null,
    ) {
        // A subtitle that reads the same as the title is dropped, so the name is never shown
        // twice.
        val detail = if (subtitle.string != title.string) subtitle else Component.empty()
        // statusX is where the status text's right edge sits: 16 px in from the right edge, plus
        // another 28 px when a connection icon takes that corner.
        val statusX = x + width - 16 - if (wireless == null) 0 else 28
        // The status width is the font width times the typography scale at 0.75, rounded up and
        // capped at 140 px.
        val statusWidth =
            ceil(NexusFonts.font.width(status) * NexusTypography.scale(status, 0.75f))
                .toInt()
                .coerceAtMost(140)
        val minimumTextX = statusX - statusWidth
        // The extra gap is 32 px when a status (and so its dot) is shown, and 16 px otherwise. For
        // example, with x 0, width 300, no connection icon and a 40 px status: statusX is 284,
        // minimumTextX is 244, and the available width is 244 − 48 − 32 = 164. A negative result
        // is clamped to 0 below.
        val availableWidth = (minimumTextX - (x + 48) - if (status.string.isEmpty()) 16 else 32)
        NexusMark.draw(graphics, x + 14, y + 10, 24)
        // A title on its own sits at y + 22. With a detail line, the title moves up to y + 16 and
        // the detail goes at y + 31.
        NexusTypography.vertical(
            graphics,
            title,
            x + 48,
            y + if (detail.string.isEmpty()) 22f else 16f,
            availableWidth.coerceAtLeast(0),
            NexusTheme.Text.primary,
            1f,
        )
        if (detail.string.isNotEmpty())
            NexusTypography.vertical(
                graphics,
                detail,
                x + 48,
                y + 31f,
                availableWidth.coerceAtLeast(0),
                NexusTheme.Text.tertiary,
                0.65f,
            )
        // The connection icon is centred 26 px from the right edge at y + 22; the helper subtracts
        // 8 from each coordinate to centre the 16 px glyph.
        wireless?.let { connection(graphics, x + width - 16 - 10, y + 22, it, NexusTheme.Text.secondary) }
        val color = if (online) NexusTheme.Status.success else NexusTheme.Status.warning
        if (status.string.isNotEmpty()) {
            // The 3×3 dot sits 9 px left of the status text and is vertically aligned with it.
            NexusCanvas.rounded(graphics, minimumTextX - 9f, y + 20.5f, 3f, 3f, 1.5f, color)
            NexusTypography.vertical(
                graphics,
                status,
                minimumTextX,
                y + 22f,
                statusWidth,
                color,
                0.75f,
            )
        }
        // A 1 px divider runs along the last row of the header and is inset 1 px at each end.
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, NexusTheme.Border.subtle)
    }

    private fun connection(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        wireless: Boolean,
        color: Int,
    ) {
        NexusIcons.draw(graphics, if (wireless) NexusGlyph.WIRELESS else NexusGlyph.WIRED, x - 8, y - 8, 16, color)
    }
}
