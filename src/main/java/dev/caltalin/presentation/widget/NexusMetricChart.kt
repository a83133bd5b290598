/*
 * Draws two metric displays: a line-and-area chart of timestamped samples, and a circular ring
 * gauge showing a value against its capacity. The chart scales vertically to the larger of
 * capacity and the highest sample. It places points horizontally by their distance from the last
 * sample's timestamp and leaves gaps where data is unavailable or too sparse. The ring splits the
 * circle into 72 segments and colours the filled share, which can be driven by a separate visual
 * ratio.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.presentation.theme.NexusTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

object NexusMetricChart {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        label: Component,
        samples: List<Pair<Long, Long>>,
        capacity: Long,
        color: Int = NexusTheme.Accent.primary,
        unavailable: Set<Long> = emptySet()
    ) {
        NexusPanel.draw(graphics, x, y, width, height, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, label, x + 12, y + 10, width - 24, NexusTheme.Text.secondary, 0.75f)
        // Held at least 1 so the divisions below never divide by zero. For example, capacity 0
        // with samples peaking at 500 gives 500.
        val maximum = max(1L, max(capacity, samples.maxOfOrNull { it.second } ?: 0L))
        val left = x + 40f
        val topPoint = y + 37f
        val graphWidth = width - 54f
        val graphHeight = height - 59f
        repeat(3) { index ->
            val rowY = topPoint + graphHeight * index / 2
            NexusCanvas.line(graphics, left, rowY, left + graphWidth, rowY, NexusTheme.Border.subtle, 0.5f)
            NexusTypography.draw(
                graphics,
                Component.literal(DisplayAmounts.decimal(if (index == 0) maximum else maximum / 2 * (2 - index))),
                x + 5,
                rowY.toInt() - 3,
                31,
                NexusTheme.Text.tertiary,
                0.55f
            )
        }
        NexusTypography.draw(graphics, Component.literal("−60 s"), left.toInt(), y + height - 14, 42, NexusTheme.Text.tertiary, 0.6f)
        NexusTypography.draw(graphics, Component.translatable("gui.nexus_storage.monitor_screen.now"), x + width - 45, y + height - 14, 34, NexusTheme.Text.tertiary, 0.6f)
        // This check is also true for an empty list, so the samples.last() calls below are reached
        // only when at least one sample exists.
        if (samples.all { it.first in unavailable }) {
            NexusTypography.centered(
                graphics,
                Component.translatable("gui.nexus_storage.monitor_screen.no_data"),
                left + graphWidth / 2,
                topPoint + graphHeight / 2,
                graphWidth.toInt(),
                NexusTheme.Text.tertiary,
                0.75f
            )
            return
        }
        val end = samples.last().first
        samples.zipWithNext().forEach { (from, to) ->
            if (from.first in unavailable || to.first in unavailable || to.first - from.first !in 1..40L) return@forEach
            // The x axis spans 1200 timestamp units ending at the last sample. A sample 600 units
            // before the end lands at the horizontal midpoint, and anything older than 1200 falls
            // left of the graph.
            val fromX = left + graphWidth * (1f - (end - from.first) / 1200f)
            val toX = left + graphWidth * (1f - (end - to.first) / 1200f)
            val fromY = topPoint + graphHeight * (1f - from.second.toDouble() / maximum).toFloat()
            val toY = topPoint + graphHeight * (1f - to.second.toDouble() / maximum).toFloat()
            // The area under each segment uses the line colour's RGB with a fixed low alpha,
            // giving a translucent fill down to the baseline.
            NexusCanvas.quad(
                graphics,
                listOf(fromX to fromY, toX to toY, toX to topPoint + graphHeight, fromX to topPoint + graphHeight),
                (color and 0xFFFFFF) or 0x16000000
            )
            NexusCanvas.line(graphics, fromX, fromY, toX, toY, color, 1f)
        }
        // A dot marks the latest sample at the right edge, but only if that sample's timestamp is
        // not unavailable.
        samples.last().takeIf { it.first !in unavailable }?.let {
            val pointY = topPoint + graphHeight * (1f - it.second.toDouble() / maximum).toFloat()
            NexusCanvas.rounded(graphics, left + graphWidth - 1.5f, pointY - 1.5f, 3f, 3f, 1.5f, color)
        }
    }

    fun ring(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        size: Int,
        label: Component,
        value: Long,
        capacity: Long,
        visualRatio: Double? = null
    ) {
        // Clamped to 0..1, so a value above capacity shows as full. A capacity of zero or below
        // gives 0.
        val ratio = if (capacity > 0) (value.toDouble() / capacity).coerceIn(0.0, 1.0) else 0.0
        val centerX = x + size / 2f
        val centerY = y + size / 2f
        val radius = size / 2f - 6
        // Each of the 72 segments covers PI / 36, starting at the top and running clockwise on
        // screen. With a ratio of 0.25, indices 0 to 17 are accent-coloured.
        repeat(72) { index ->
            val start = -PI / 2 + index * PI / 36
            val end = -PI / 2 + (index + 1) * PI / 36
            NexusCanvas.line(
                graphics,
                centerX + cos(start).toFloat() * radius,
                centerY + sin(start).toFloat() * radius,
                centerX + cos(end).toFloat() * radius,
                centerY + sin(end).toFloat() * radius,
                if (index < (visualRatio ?: ratio).coerceIn(0.0, 1.0) * 72) NexusTheme.Accent.primary else NexusTheme.Border.subtle,
                3f
            )
        }
        // The percentage is truncated, so a ratio of 0.999 shows 99%. It always follows the real
        // ratio, never visualRatio.
        val percent = if (capacity > 0) "${(ratio * 100).toInt()}%" else "—"
        NexusTypography.centered(graphics, Component.literal(percent), centerX, centerY, size - 18, NexusTheme.Text.primary, 1f)
        NexusTypography.centered(graphics, label, centerX, y + size + 7f, size + 16, NexusTheme.Text.secondary, 0.7f)
    }
}
