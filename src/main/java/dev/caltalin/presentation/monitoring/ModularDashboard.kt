/*
 * Renders a monitor dashboard as a grid of fixed-size cells: draw paints the background, then
 * moves the pose to each tile's cell and hands a canvas to widget, which picks a renderer by tile
 * kind. Gauges show a value against a capacity as a segmented ring, charts plot the sampled
 * history, and the other kinds write counts, job rows or diagnostics as text. All layout works in
 * tile-local pixels derived from CELL. The widget status of the frame picks the accent colour
 * shared by every renderer.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusTheme

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object ModularDashboard {
    /**
     * Pixel size of one layout cell; tile positions and sizes are multiplied by it, so a 2x1 tile
     * is 192 by 96 pixels.
     */
    const val CELL = 96

    fun draw(
        graphics: GuiGraphics,
        font: Font,
        frame: MonitorFrame,
        history: MetricHistory,
        layout: MonitorLayout,
    ) {
        // The background covers the whole layout grid, not just the tiles, so empty cells still
        // show the base colour.
        graphics.fill(0, 0, layout.width * CELL, layout.height * CELL, NexusTheme.Background.base)
        layout.tiles.forEach { tile ->
            graphics.pose().pushPose()
            // Moving the origin to the tile's corner lets every widget draw from (0,0); the push
            // and pop around it keep one tile's offset from adding onto the next.
            graphics.pose().translate((tile.x * CELL).toFloat(), (tile.y * CELL).toFloat(), 0.0f)
            widget(GuiMonitorCanvas(graphics, font), frame, history, tile)
            graphics.pose().popPose()
        }
    }

    private fun widget(canvas: MonitorCanvas, frame: MonitorFrame, history: MetricHistory, tile: MonitorTile) {
        val w = (tile.width * CELL).toFloat()
        val h = (tile.height * CELL).toFloat()
        // Any status other than exactly "ONLINE" switches all of this tile's highlights to the
        // warning colour.
        val accent = if (frame.status == "ONLINE") NexusTheme.Accent.primary else NexusTheme.Status.warning
        canvas.surface(2f, 2f, w - 4f, h - 4f)
        canvas.text(label(tile.kind), 8f, 10f, NexusTheme.Text.secondary, (w - 16f).toInt())

        when (tile.kind) {
            MonitorWidget.MEMORY, MonitorWidget.STORAGE, MonitorWidget.ENERGY, MonitorWidget.POWER -> {
                // POWER falls through to else, so its gauge compares consumption with supply.
                val (value, max) = when (tile.kind) {
                    MonitorWidget.MEMORY -> frame.memory to frame.memoryCapacity
                    MonitorWidget.STORAGE -> frame.stored to frame.storageCapacity
                    MonitorWidget.ENERGY -> frame.energy to frame.energyCapacity
                    else -> frame.consumption to frame.supply
                }
                gauge(canvas, w, h, value, max, tile.kind == MonitorWidget.MEMORY, accent)
            }
            MonitorWidget.ENERGY_HISTORY, MonitorWidget.POWER_HISTORY ->
                chart(canvas, history, w, h, tile.kind == MonitorWidget.ENERGY_HISTORY, frame, accent)
            MonitorWidget.JOBS -> {
                canvas.text(Component.literal(frame.activeJobs.toString()), 8f, 24f, NexusTheme.Text.primary, (w - 16).toInt())
                // Job rows are 27 pixels tall from y=41, so a one-cell tile (h=96) shows
                // (96-42)/27 = 2 jobs and a two-cell tile (h=192) shows 5.
                frame.jobs.take(((h - 42f) / 27f).toInt()).forEachIndexed { i, job ->
                    val y = 41f + i * 27f
                    canvas.item(job.item, 8f, y)
                    canvas.text(Component.literal(DisplayAmounts.decimal(job.amount)).append(" ").append(job.item.hoverName), 28f, y, NexusTheme.Text.primary, (w - 36).toInt())
                    canvas.rectangle(28f, y + 13f, w - 36f, 3f, NexusTheme.Border.subtle)
                    // Progress is read in thousandths: 500 fills half the bar drawn under the job
                    // text.
                    canvas.rectangle(28f, y + 13f, (w - 36f) * job.progress / 1_000f, 3f, accent)
                }
            }
            MonitorWidget.SERVERS, MonitorWidget.MACHINES -> {
                // The glyph above the number only appears on tiles at least one and a half cells
                // tall; smaller tiles show just the centred text.
                if (h >= CELL * 1.5f) {
                    canvas.icon(
                        if (tile.kind == MonitorWidget.SERVERS) NexusGlyph.SERVER else NexusGlyph.MACHINE,
                        w / 2f - 8f,
                        h / 2f - 30f,
                        16f,
                        NexusTheme.Text.tertiary,
                    )
                }
                val text = if (tile.kind == MonitorWidget.SERVERS) "${frame.poweredServers}/${frame.servers}" else frame.machines.toString()
                canvas.metricText(Component.literal(text), w / 2f, h / 2f, NexusTheme.Text.primary, (w - 16f).toInt())
            }
            MonitorWidget.DIAGNOSTICS -> {
                canvas.text(Component.translatable("gui.nexus_storage.status.${frame.status.lowercase(java.util.Locale.ROOT)}"), 8f, 30f, accent, (w - 16f).toInt())
                // Only as many waiting diagnostics as fit below the status line.
                frame.diagnostics.filter { it.waiting > 0 }
                    .take(((h - 48f) / 12f).toInt()).forEachIndexed { i, d ->
                        canvas.text(Component.translatable("gui.nexus_storage.diagnostic.${d.kind.name.lowercase(java.util.Locale.ROOT)}").append(" (${d.waiting})"), 8f, 48f + i * 12f, NexusTheme.Status.warning, (w - 16f).toInt())
                    }
            }
        }
    }

    private fun gauge(canvas: MonitorCanvas, w: Float, h: Float, value: Long, max: Long, memory: Boolean, color: Int) {
        // Ratio is clamped to 0..1 so overfull values still draw a full ring, and a zero or
        // negative max gives an empty ring.
        val ratio = if (max > 0) (value.toDouble() / max).coerceIn(0.0, 1.0) else 0.0
        // With a 96 by 96 tile the radius is min(36, 22) = 22 and the centre sits at y = 24 + 22 =
        // 46, leaving 24 pixels above for the label and 28 below for the two amount lines.
        val radius = minOf((w - 24f) / 2f, (h - 52f) / 2f)
        val cx = w / 2f
        val cy = 24f + (h - 52f) / 2f
        // The ring is drawn as 96 quads, starting at the top and running clockwise.
        for (segment in 0 until 96) {
            // Subtracting PI/2 puts segment 0 at the top; since screen y grows downward,
            // increasing angles go clockwise.
            val a = segment * PI * 2 / 96 - PI / 2
            val b = (segment + 1) * PI * 2 / 96 - PI / 2
            // Each segment is a 3-pixel-thick band: outer edge from a to b, then inner edge back
            // from b to a, giving the corner order the quad expects.
            val points = listOf(a to radius, b to radius, b to radius - 3f, a to radius - 3f)
                .flatMap { (angle, distance) ->
                    listOf((cx + cos(angle) * distance).toFloat(), (cy + sin(angle) * distance).toFloat())
                }
                .toFloatArray()
            // A segment is coloured while its index is below ratio*96, so a ratio of 0.5 lights
            // segments 0 to 47.
            canvas.quad(points, if (segment < ratio * 96) color else NexusTheme.Border.subtle)
        }
        canvas.metricText(Component.literal(if (max > 0L) "${(ratio * 100).toInt()}%" else "—"), cx, cy, NexusTheme.Text.primary, (radius * 2f - 8f).toInt())
        canvas.centeredText(Component.literal(formatAmount(memory, value)), cx, h - 24f, color, (w - 16f).toInt())
        canvas.centeredText(Component.translatable("gui.nexus_storage.monitor_screen.capacity", formatAmount(memory, max)), cx, h - 13f, NexusTheme.Text.tertiary, (w - 16f).toInt())
    }

    private fun chart(canvas: MonitorCanvas, history: MetricHistory, w: Float, h: Float, energy: Boolean, frame: MonitorFrame, color: Int) {
        val samples = history.values()
        val left = 26f
        val top = 37f
        val chartW = w - left - 8f
        val chartH = h - top - 19f
        // The scale never falls below 1, which keeps the later divisions by scaleMax defined, and
        // it grows past the capacity or supply when a sample exceeds it.
        val scaleMax = maxOf(1L, if (energy) frame.energyCapacity else frame.supply, samples.maxOfOrNull { if (energy) it.energy else it.consumption } ?: 0L)
        canvas.text(Component.literal(DisplayAmounts.decimal(scaleMax)), 8f, 24f, NexusTheme.Text.tertiary, (w - 16).toInt())
        // Five horizontal lines split the plot into quarters and four vertical lines into thirds.
        repeat(5) { i -> canvas.rectangle(left, top + chartH * i / 4f, chartW, 1f, NexusTheme.Border.subtle) }
        repeat(4) { i -> canvas.rectangle(left + chartW * i / 3f, top, 1f, chartH, NexusTheme.Border.subtle) }
        canvas.text(Component.literal("0"), 12f, top + chartH - 4f, NexusTheme.Text.tertiary, 10)
        canvas.text(Component.literal(if (w <= CELL) "−60" else "−60 s"), left, h - 13f, NexusTheme.Text.tertiary, if (w <= CELL) 25 else 42)
        canvas.text(Component.translatable("gui.nexus_storage.monitor_screen.now"), w - 34f, h - 13f, NexusTheme.Text.tertiary, 28)
        if (samples.none { it.available }) {
            canvas.metricText(Component.translatable("gui.nexus_storage.monitor_screen.no_data"), left + chartW / 2f, top + chartH / 2f, NexusTheme.Text.tertiary, chartW.toInt())
            return
        }
        // The newest sample is the right edge of the time axis; every x is measured back from its
        // tick.
        val end = samples.last().tick
        samples.zipWithNext().forEach { (a, b) ->
            if (a.available && b.available && b.tick - a.tick in 1..40) {
                // The plot spans 1200 ticks (60 seconds at 20 ticks per second): a sample 600
                // ticks before the newest lands at half the width, and older ones clamp to the
                // left edge.
                fun x(sample: MetricSample) = left + chartW * (1f - (end - sample.tick) / 1_200f).coerceIn(0f, 1f)
                // Values map linearly so 0 sits on the bottom line and scaleMax on the top line.
                fun y(sample: MetricSample) = top + chartH * (1f - (if (energy) sample.energy else sample.consumption).toDouble() / scaleMax).toFloat()
                val ax = x(a); val ay = y(a); val bx = x(b); val by = y(b)
                // The fill under each step keeps the accent's RGB but replaces its alpha with
                // 0x16, making a faint area below the line.
                canvas.quad(floatArrayOf(ax, ay, bx, by, bx, top + chartH, ax, top + chartH), (color and 0x00FFFFFF) or 0x16000000)
                // The line itself is a band 1.2 pixels thick centred on the segment.
                canvas.quad(floatArrayOf(ax, ay - .6f, bx, by - .6f, bx, by + .6f, ax, ay + .6f), color)
            }
        }
        // The marker is pinned to the right edge at the latest value and is skipped when the
        // newest sample is unavailable.
        samples.last().takeIf { it.available }?.let { latest ->
            val dotX = left + chartW - 1.5f
            val dotY = top + chartH * (1f - (if (energy) latest.energy else latest.consumption).toDouble() / scaleMax).toFloat()
            canvas.rectangle(dotX, dotY - 1.5f, 3f, 3f, color)
        }
    }

    /**
     * The translation key is built from the lowercase enum name, so each widget kind needs its own
     * key.
     */
    fun label(kind: MonitorWidget): MutableComponent =
        Component.translatable("gui.nexus_storage.monitor_editor.widget.${kind.name.lowercase(java.util.Locale.ROOT)}")

    private fun formatAmount(memory: Boolean, amount: Long): String =
        if (memory) DisplayAmounts.bytes(amount) else DisplayAmounts.decimal(amount)
}
