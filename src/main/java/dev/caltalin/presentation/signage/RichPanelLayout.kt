/*
 * Lays out and draws a panel document made of text, item and data runs as rows of boxes inside a
 * given width. layout turns the document's atoms into positioned Box records. It calls label to
 * render each run from the readings and wraps whole words or single runs that overflow, and finish
 * then aligns each completed row. draw paints a finished Layout, optionally tinting selected
 * indices and data tokens, and renders item icons through stack. stack caches resolved item stacks
 * for the current registry access. An item counter maps item runs, in document order, onto
 * readings.quantities.
 */
package dev.caltalin.presentation.signage

import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.logging.LogUtils
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.signage.PanelAlignment
import dev.caltalin.domain.signage.PanelDatum
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelEditing
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.infrastructure.signage.PanelReadings
import dev.caltalin.presentation.theme.NexusFontRaster
import dev.caltalin.presentation.theme.NexusFonts
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.max
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

object RichPanelLayout {
    const val CELL = 192
    const val MARGIN = 12

    /**
     * x and y are mutable because finish shifts every box in a row after the row is complete.
     */
    data class Box(val index: Int, val run: PanelRun, var x: Float, var y: Float, val width: Float, val height: Float, val label: Component)
    data class Layout(val boxes: List<Box>, val height: Float, val endX: Float, val endY: Float)

    // Access-ordered, so the least recently used stack is evicted first.
    private val items = LinkedHashMap<ResourceKey, ItemStack>(64, 0.75f, true)
    /**
     * Holds the registry access last seen; when the level's registry access differs, every cached
     * stack is dropped.
     */
    private var registry: Any? = null

    /**
     * Returns an empty stack when no level is loaded, and nothing is cached in that case.
     */
    fun stack(run: PanelRun.Item): ItemStack {
        val level = Minecraft.getInstance().level ?: return ItemStack.EMPTY
        if (registry != level.registryAccess()) {
            registry = level.registryAccess()
            items.clear()
        }
        return items.getOrPut(run.key) {
            // Caps the cache at 256 entries; with access order, the first key is the least
            // recently used one.
            if (items.size >= 256) items.remove(items.keys.first())
            try {
                ItemResourceCodec(level.registryAccess()).stack(run.key)
            } catch (failure: IllegalArgumentException) {
                unavailable(run, failure)
            } catch (failure: CommandSyntaxException) {
                unavailable(run, failure)
            }
        }
    }

    /**
     * A failed lookup becomes a barrier stack that is cached like any other, so the warning is
     * logged once per key until eviction or a registry change.
     */
    private fun unavailable(
        run: PanelRun.Item,
        failure: Exception,
    ): ItemStack {
        LogUtils.getLogger().warn("Information panel item reference is unavailable: {}", run.key.id, failure)
        return ItemStack(Items.BARRIER)
    }

    /**
     * In source mode, data runs render as their %token% placeholder instead of a live value.
     */
    fun label(
        run: PanelRun,
        readings: PanelReadings,
        itemIndex: Int,
        source: Boolean = false,
    ): Component = Component.literal(
        when (run) {
            is PanelRun.Text -> run.value
            is PanelRun.Item -> buildList {
                // A linked item shows its compact quantity only when readings are connected,
                // otherwise a dash. With neither linked nor caption set, the label is empty, and
                // layout then skips the 5-pixel gap.
                if (run.linked) add(if (readings.connected) readings.quantities.getOrNull(itemIndex)?.compact() ?: "—" else "—")
                if (run.caption) add(stack(run).hoverName.string)
            }.joinToString(" ")
            is PanelRun.Data -> if (source) "%${run.datum.token}%" else when (run.datum) {
                PanelDatum.NETWORK -> readings.name.string.ifEmpty { "—" }
                PanelDatum.REAL_TIME -> LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
                // Shifts day time by 6000 ticks before converting, so dayTime 1500 becomes 7500,
                // which is 7 hours and 500*60/1000 = 30 minutes, giving 07:30.
                PanelDatum.WORLD_TIME -> {
                    // Day time 0 corresponds to 06:00.
                    val ticks = ((Minecraft.getInstance().level?.dayTime ?: 0L) % 24_000 + 6_000) % 24_000
                    "%02d:%02d".format(ticks / 1_000, ticks % 1_000 * 60 / 1_000)
                }
                PanelDatum.ENERGY -> if (readings.connected) "${readings.energy.compact()} FE" else "—"
                PanelDatum.JOBS -> if (readings.connected) "${readings.jobs}" else "—"
            }
        }
    ).withStyle(NexusFontRaster.richStyle(Style.EMPTY.withColor(run.style.color).withBold(run.style.bold).withItalic(run.style.italic).withUnderlined(run.style.underline)))

    /**
     * x and y track the caret, height is the current row's height (at least 18), and itemIndex
     * counts item runs so each item meets its quantity.
     */
    fun layout(document: PanelDocument, width: Int, readings: PanelReadings = PanelReadings(), source: Boolean = false): Layout {
        val boxes = mutableListOf<Box>()
        val row = mutableListOf<Box>()
        var x = MARGIN.toFloat()
        var y = MARGIN.toFloat()
        var height = 18f
        var itemIndex = 0

        // Aligns the finished row using its used width. With width 200 and used 100, CENTER shifts
        // by (200-24-100)/2 = 38. A 14-high box in an 18-high row also moves down by 2.
        fun finish() {
            val used = x - MARGIN
            val shift = when (document.alignment) {
                PanelAlignment.LEFT -> 0f
                PanelAlignment.CENTER -> (width - 2 * MARGIN - used).coerceAtLeast(0f) / 2f
                PanelAlignment.RIGHT -> (width - 2 * MARGIN - used).coerceAtLeast(0f)
            }
            row.forEach {
                it.x += shift
                it.y += (height - it.height) / 2f
            }
            row.clear()
        }

        val atoms = PanelEditing.atoms(document)
        atoms.forEachIndexed { index, run ->
            val label = label(run, readings, itemIndex, source)
            val measure = run.style.size / 9f
            val lineBreak = run is PanelRun.Text && run.value == "\n"
            val piece = NexusFonts.font.width(label) * measure
            // A word starts at a non-blank text atom that is first or follows blank text.
            if (run is PanelRun.Text && !run.value.isBlank() && (index == 0 || (atoms[index - 1] as? PanelRun.Text)?.value?.isBlank() == true)) {
                // Wrap whole words: measure the run of non-blank text starting here.
                val word = atoms.asSequence().drop(index).takeWhile { it is PanelRun.Text && !it.value.isBlank() }.sumOf { NexusFonts.font.width(label(it, readings, 0)).toDouble() * it.style.size / 9 }.toFloat()
                // Wraps before the word only if the row is not empty, the word fits on an empty
                // line, and it would overflow here. Longer words are left to per-piece wrapping
                // below.
                if (x > MARGIN && word <= width - 2 * MARGIN && x + word > width - MARGIN) {
                    finish()
                    y += height
                    x = MARGIN.toFloat()
                    height = 18f
                }
            }
            // Data runs reserve a minimum width, so changing values do not reflow the row; at size
            // 9 energy reserves 72. Every piece is capped at the inner width.
            val pieceWidth = (when (run) {
                is PanelRun.Text -> piece
                is PanelRun.Item -> run.style.size + if (label.string.isEmpty()) 0f else 5f + piece.coerceAtMost(112f)
                is PanelRun.Data -> if (source) piece else max(piece, run.style.size / 9f * when (run.datum) {
                    PanelDatum.NETWORK -> 96f
                    PanelDatum.ENERGY -> 72f
                    else -> 38f
                })
            }).coerceAtMost((width - 2 * MARGIN).toFloat())
            // Line breaks never wrap, and a piece at the start of a row stays there even when it
            // is wide.
            if (!lineBreak && x > MARGIN && x + pieceWidth > width - MARGIN) {
                finish()
                y += height
                x = MARGIN.toFloat()
                height = 18f
            }
            val lineHeight = run.style.size + 5f
            height = max(height, lineHeight)
            // A line break gets a 4-wide box and is added before finish, so it belongs to the row
            // it ends.
            val box = Box(index, run, x, y, if (lineBreak) 4f else pieceWidth, lineHeight, label)
            boxes += box
            row += box
            if (lineBreak) {
                finish()
                y += height
                x = MARGIN.toFloat()
                height = 18f
            } else x += pieceWidth
            if (run is PanelRun.Item) itemIndex++
        }
        finish()
        val last = boxes.lastOrNull()
        // endX is the caret after the last box, or the left margin when the document ends with a
        // line break; endY is the current row's top.
        val final = last?.takeIf { it.run !is PanelRun.Text || it.run.value != "\n" }?.let { it.x + it.width } ?: MARGIN.toFloat()
        return Layout(boxes, y + height + MARGIN, final, y)
    }

    fun draw(graphics: GuiGraphics, layout: Layout, selection: IntRange? = null, tokens: Boolean = false) {
        layout.boxes.forEach { box ->
            if (selection != null && box.index in selection) graphics.fill(box.x.toInt(), box.y.toInt(), (box.x + box.width).toInt(), (box.y + box.height).toInt(), 0x88436B78.toInt())
            if (tokens && box.run is PanelRun.Data) graphics.fill(box.x.toInt(), box.y.toInt(), (box.x + box.width).toInt(), (box.y + box.height).toInt(), 0x44297280)
            if (!(box.run is PanelRun.Text && box.run.value == "\n")) {
                graphics.pose().pushPose()
                // The 2-pixel offset matches the 5 extra pixels of line height added in layout.
                graphics.pose().translate(box.x, box.y + 2f, 0f)
                if (box.run is PanelRun.Item) {
                    graphics.pose().pushPose()
                    // Item icons are drawn at 16 pixels and scaled to the run's size.
                    graphics.pose().scale(box.run.style.size / 16f, box.run.style.size / 16f, 1f)
                    graphics.renderItem(stack(box.run), 0, 0)
                    graphics.pose().popPose()
                    graphics.pose().translate(box.run.style.size + 5f, 0f, 0f)
                }
                val measure = box.run.style.size / 9f
                graphics.pose().scale(measure, measure, 1f)
                // Converts the box width, minus the icon and gap, back into unscaled font units.
                // The 0.001 keeps an exact fit from rounding down by one.
                val visibleWidth = ((box.width - if (box.run is PanelRun.Item) box.run.style.size + 5f else 0f) / measure + 0.001f).toInt().coerceAtLeast(0)
                // plainSubstrByWidth returns plain text, so the label's style is set again on the
                // cut string.
                val visible = if (NexusFonts.font.width(box.label) > visibleWidth) Component.literal(NexusFonts.font.plainSubstrByWidth(box.label.string, visibleWidth)).setStyle(box.label.style) else box.label
                graphics.drawString(NexusFonts.font, visible, 0, 0, box.run.style.color, false)
                graphics.pose().popPose()
            }
        }
    }

    /**
     * Formats 12345 as 12.3k, 2500000 as 2.5M and 9999 unchanged; Locale.ROOT fixes the decimal
     * point.
     */
    private fun Long.compact() = when {
        this >= 1_000_000_000 -> "%.1fG".format(Locale.ROOT, this / 1_000_000_000.0)
        this >= 1_000_000 -> "%.1fM".format(Locale.ROOT, this / 1_000_000.0)
        this >= 10_000 -> "%.1fk".format(Locale.ROOT, this / 1_000.0)
        else -> this.toString()
    }
}
