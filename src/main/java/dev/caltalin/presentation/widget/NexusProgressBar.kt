/*
 * Draws a rounded horizontal bar: a full-width overlay track, then a fill in the given color whose
 * width is value's share of maximum.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme

import net.minecraft.client.gui.GuiGraphics

internal object NexusProgressBar {
    /**
     * The Int overload widens to Long and delegates, so both share one fill rule.
     */
    fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, value: Int, maximum: Int, color: Int = NexusTheme.Accent.primary) =
        draw(graphics, x, y, width, height, value.toLong(), maximum.toLong(), color)

    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        value: Long,
        maximum: Long,
        color: Int = NexusTheme.Accent.primary,
    ) {
        NexusCanvas.rounded(graphics, x, y, width, height, height / 2f, NexusTheme.Background.overlay)
        // A maximum of zero or less leaves only the track. Otherwise the ratio is clamped to 0..1,
        // so 30 of 120 on a 40 px bar fills 10 px, and any value above maximum fills the full
        // width.
        val filled = if (maximum <= 0L) {
            0
        } else {
            ((value.toDouble() / maximum).coerceIn(0.0, 1.0) * width).toInt()
        }
        if (filled > 0) NexusCanvas.rounded(graphics, x, y, filled, height, height / 2f, color)
    }
}
