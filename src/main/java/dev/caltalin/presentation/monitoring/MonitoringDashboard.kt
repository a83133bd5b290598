/*
 * Renders a fixed 384-pixel square monitoring panel onto a MonitorCanvas from one MonitorFrame
 * snapshot plus a MetricHistory. draw lays out the header, four ring gauges side by side, two line
 * charts over the sampled history and the job list, all at fixed pixel positions, and delegates to
 * gauge and chart with the frame's values. None of the functions keep state between calls; every
 * translated label is built by text under the monitor_screen key prefix.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

object MonitoringDashboard {
    const val SIZE = 384
    private const val INSET = 16
    private const val GAUGE_PITCH = 88
    private const val CHART_TOP = 184f
    private const val CHART_HEIGHT = 68f
    private const val CHART_WIDTH = 152f
    fun draw(canvas: MonitorCanvas, frame: MonitorFrame, history: MetricHistory) {
        canvas.rectangle(0f, 0f, SIZE.toFloat(), SIZE.toFloat(), NexusTheme.Background.base)
        canvas.text(text("title"), INSET.toFloat(), 15f, NexusTheme.Text.primary, SIZE - INSET * 2)
        // The status key is the lowercased status string; only the exact value "ONLINE" gets the
        // success colour, any other status is shown in the warning colour.
        canvas.text(Component.translatable("gui.nexus_storage.status." + frame.status.lowercase()), INSET.toFloat(), 32f, if (frame.status == "ONLINE") NexusTheme.Status.success else NexusTheme.Status.warning, 250)
        canvas.text(text("servers", frame.poweredServers, frame.servers), 248f, 32f, NexusTheme.Text.secondary, 120)
        gauge(canvas, 0, "memory", frame.memory, frame.memoryCapacity, NexusTheme.Accent.primary)
        gauge(canvas, 1, "storage", frame.stored, frame.storageCapacity, NexusTheme.Resource.item)
        gauge(canvas, 2, "energy", frame.energy, frame.energyCapacity, NexusTheme.Resource.energy)
        gauge(canvas, 3, "power", frame.consumption, frame.supply, NexusTheme.Status.success)
        chart(canvas, history, 32f, "energy_history", NexusTheme.Resource.energy, frame.energyCapacity) { it.energy }
        chart(canvas, history, 216f, "power_history", NexusTheme.Status.success, frame.supply) { it.consumption }
        canvas.text(text("jobs", frame.activeJobs, frame.machines), 16f, 282f, NexusTheme.Text.accent, SIZE - INSET * 2)
        if (frame.jobs.isEmpty()) {
            canvas.text(text("no_jobs"), 16f, 308f, NexusTheme.Text.tertiary, SIZE - INSET * 2)
        }
        frame.jobs.forEachIndexed { index, job ->
            val y = 301f + index * 17
            canvas.item(job.item, 16f, y)
            canvas.text(if (job.item.isEmpty) text("resource") as Component else job.item.hoverName, 38f, y + 1, NexusTheme.Text.primary, 133)
            canvas.text(Component.literal(DisplayAmounts.decimal(job.amount)), 174f, y + 1, NexusTheme.Text.secondary, 40)
            canvas.text(Component.translatable("gui.nexus_storage.job." + job.state.lowercase()), 219f, y + 1, NexusTheme.Text.secondary, 105)
            canvas.rectangle(330f, y + 2, 38f, 4f, NexusTheme.Border.subtle)
            // Progress is read in thousandths of the 38-pixel bar: a progress of 500 fills 19
            // pixels.
            canvas.rectangle(330f, y + 2, 38f * job.progress / 1000f, 4f, NexusTheme.Accent.primary)
        }
        canvas.text(text("history_hint"), 16f, 372f, NexusTheme.Text.tertiary, SIZE - INSET * 2)
    }

    fun gauge(canvas: MonitorCanvas, index: Int, name: String, value: Long, maximum: Long, color: Int) {
        // Gauges land at x 16, 104, 192 and 280; each is 80 wide, leaving 8-pixel gaps and ending
        // at 360.
        val x = INSET + index * GAUGE_PITCH
        val y = 38f + INSET
        canvas.surface(x.toFloat(), y, 80f, 103f)
        val center = x + 40f
        val middle = y + 37f
        // The fill fraction is clamped to 0..1, and a zero or negative maximum gives 0, which also
        // makes the label show a dash instead of a percentage.
        val amount = if (maximum > 0L) (value.toDouble() / maximum).coerceIn(0.0, 1.0) else 0.0
        val segments = 64
        repeat(segments) { index ->
            val first = Math.PI * 2 * index / segments - Math.PI / 2
            val second = Math.PI * 2 * (index + 1) / segments - Math.PI / 2
            val points = listOf(
                first to 26,
                second to 26,
                second to 22,
                first to 22,
            ).flatMap { (angle, radius) ->
                listOf((center + cos(angle) * radius).toFloat(), (middle + sin(angle) * radius).toFloat())
            }.toFloatArray()
            // A segment is lit while its index is below amount × 64: at amount 0.5, segments 0 to
            // 31 take the colour.
            canvas.quad(points, if (index < amount * segments) color else NexusTheme.Border.subtle)
        }
        // The percentage is truncated, so 0.999 shows 99%.
        canvas.centeredText(Component.literal(if (maximum > 0L) "${(amount * 100).toInt()}%" else "—"), center, middle - 4, NexusTheme.Text.primary, 34)
        canvas.centeredText(text(name), center, y + 68, NexusTheme.Text.secondary, 72)
        canvas.centeredText(Component.literal(format(value, name)), center, y + 79, color, 74)
        canvas.centeredText(text("capacity", format(maximum, name)), center, y + 91, NexusTheme.Text.tertiary, 74)
    }

    /**
     * Only the gauge named "memory" is formatted as bytes; every other gauge uses plain decimal
     * formatting.
     */
    private fun format(value: Long, name: String): String =
        if (name == "memory") DisplayAmounts.bytes(value) else DisplayAmounts.decimal(value)

    fun chart(canvas: MonitorCanvas, history: MetricHistory, x: Float, name: String, color: Int, capacity: Long, value: (MetricSample) -> Long) {
        val values = history.values()
        // The vertical scale is the larger of the capacity and the highest sample, never below 1,
        // so the division further down cannot be by zero and samples above capacity still fit
        // inside the chart.
        val maximum = max(1L, max(capacity, values.maxOfOrNull(value) ?: 0L))
        canvas.text(text(name), x - INSET, 160f, color, 168)
        canvas.text(Component.literal(DisplayAmounts.decimal(maximum)), x - INSET, 173f, NexusTheme.Text.tertiary, 60)
        val bottom = CHART_TOP + CHART_HEIGHT
        repeat(5) { step ->
            val y = CHART_TOP + CHART_HEIGHT * step / 4
            canvas.rectangle(x, y, CHART_WIDTH, 1f, NexusTheme.Border.subtle)
        }
        repeat(4) { step ->
            val chartX = x + CHART_WIDTH * step / 3
            canvas.rectangle(chartX, CHART_TOP, 1f, CHART_HEIGHT, NexusTheme.Border.subtle)
        }
        canvas.text(Component.literal("0"), x - 10f, bottom - 4f, NexusTheme.Text.tertiary, 9)
        canvas.text(Component.literal("−60 s"), x, bottom + 8f, NexusTheme.Text.tertiary, 50)
        canvas.text(text("now"), x + CHART_WIDTH - 35f, bottom + 8f, NexusTheme.Text.tertiary, 40)
        // With no samples only the grid and axis labels are drawn; otherwise the newest tick
        // anchors the right edge.
        val endTick = values.lastOrNull()?.tick ?: return
        values.zipWithNext().forEach { (first, second) ->
            if (!first.available || !second.available || second.tick - first.tick > 40) return@forEach
            // Tick age maps across a 1,200-tick window: a sample 600 ticks older than the newest
            // lands at x + 76, and anything older than 1,200 ticks falls left of x.
            val firstX = x + CHART_WIDTH * (1f - (endTick - first.tick) / 1_200f)
            val secondX = x + CHART_WIDTH * (1f - (endTick - second.tick) / 1_200f)
            // Y is inverted so that the scale maximum sits at CHART_TOP and zero at the bottom
            // edge.
            val firstY = CHART_TOP + CHART_HEIGHT * (1 - value(first).toDouble() / maximum).toFloat()
            val secondY = CHART_TOP + CHART_HEIGHT * (1 - value(second).toDouble() / maximum).toFloat()
            // The area under each segment is filled down to the baseline in the same RGB with its
            // alpha byte replaced by 0x16, giving a faint shade.
            canvas.quad(floatArrayOf(
                firstX, firstY, secondX, secondY, secondX, bottom.toFloat(), firstX, bottom.toFloat(),
            ), (color and 0x00FFFFFF) or 0x16000000.toInt())
            // The line itself is a quad 1.2 pixels thick, centred on the segment between the two
            // points.
            canvas.quad(floatArrayOf(
                firstX, firstY - .6f, secondX, secondY - .6f, secondX, secondY + .6f, firstX, firstY + .6f,
            ), color)
        }
    }

    private fun text(key: String, vararg arguments: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.monitor_screen.$key", *arguments)
}
