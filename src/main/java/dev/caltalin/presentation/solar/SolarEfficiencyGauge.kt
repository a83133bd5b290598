/*
 * Draws the solar generator's screen widgets: a horizontal efficiency bar with a moving marker and
 * percentage label, and a sun or moon icon for the current power source. draw paints the border,
 * then a gradient one column at a time, then the label, marker line and pointer on top, so later
 * fills cover earlier ones. Colors come from NexusTheme and are blended by mix.
 */
package dev.caltalin.presentation.solar

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusTypography
import kotlin.math.roundToInt
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

object SolarEfficiencyGauge {
    fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, efficiency: Double) {
        // The border reaches one pixel beyond the bar on each side and down to y + 10, framing the
        // 8-pixel-tall gradient.
        graphics.fill(x - 1, y - 1, x + width + 1, y + 10, NexusTheme.Border.subtle)
        for (offset in 0 until width) {
            // ratio runs from 0 at the first column to 1 at the last; for width 101, column 25
            // gives 0.25, which is mix(error, warning, 0.5), halfway from the error color to the
            // warning color.
            val ratio = offset.toDouble() / (width - 1)
            val color = if (ratio < 0.5) mix(NexusTheme.Status.error, NexusTheme.Status.warning, ratio * 2)
            else mix(NexusTheme.Status.warning, NexusTheme.Status.success, (ratio - 0.5) * 2)
            graphics.fill(x + offset, y, x + offset + 1, y + 8, color)
        }
        // Efficiency is a percentage clamped to 0..100; with width 101 and efficiency 50 the
        // marker sits at x + 50, and 150 is pinned to the last column, x + 100.
        val marker = x + (((width - 1) * efficiency.coerceIn(0.0, 100.0)) / 100).roundToInt()
        // The label is centered on the marker but clamped 16 pixels inside each end, so it does
        // not run past the bar edges.
        NexusTypography.centered(
            graphics,
            Component.literal("${efficiency.coerceIn(0.0, 100.0).roundToInt()}%"),
            marker.toFloat().coerceIn(x + 16f, x + width - 16f),
            y - 14f,
            36,
            NexusTheme.Text.primary,
            0.8f,
        )
        // A three-pixel dark strip goes behind the one-pixel marker line so it stays visible over
        // any gradient color.
        graphics.fill(marker - 1, y - 1, marker + 2, y + 10, NexusTheme.Background.void)
        graphics.fill(marker, y - 1, marker + 1, y + 10, NexusTheme.Text.primary)
        // Four rows of width 7, 5, 3 and 1 form a downward-pointing triangle from y - 6 to y - 3,
        // just above the bar.
        for (row in 0..3) {
            graphics.fill(marker - 3 + row, y - 6 + row, marker + 4 - row, y - 5 + row, NexusTheme.Text.primary)
        }
    }

    fun sourceIcon(graphics: GuiGraphics, x: Int, y: Int, night: Boolean, active: Boolean) {
        // An inactive source is always drawn in the disabled color, whether it is night or day.
        val color = when {
            !active -> NexusTheme.Text.disabled
            night -> NexusTheme.Resource.chemical
            else -> NexusTheme.Status.warning
        }
        NexusIcons.draw(graphics, if (night) NexusGlyph.MOON else NexusGlyph.SUN, x - 10, y - 10, 20, color)
    }

    // Blends the red, green and blue channels linearly; the result is fully opaque.
    private fun mix(a: Int, b: Int, t: Double): Int =
        listOf(16, 8, 0).fold(0xFF shl 24) { color, shift ->
            val channelA = (a ushr shift) and 255
            val channelB = (b ushr shift) and 255
            // For t between 0 and 1 each channel stays within 0..255; for example 200 toward 100
            // at t = 0.5 gives 150.
            color or (((channelA + (channelB - channelA) * t).roundToInt()) shl shift)
        }
}
