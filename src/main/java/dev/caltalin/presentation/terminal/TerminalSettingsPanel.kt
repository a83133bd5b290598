/*
 * Builds and drives a scrollable settings page for the terminal. widgets lays out one flat list of
 * section headers and setting rows next to a scrollbar. update then copies the current
 * TerminalPreferences values into the controls and shows only the rows inside an eight-row window.
 * A row's index in that list is its scroll position. widgets must run before update, scroll, drag
 * or release, because those read the lateinit controls and the scrollbar it creates.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.presentation.creature.CreatureGroupingControls
import dev.caltalin.presentation.icon.IconStyle
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSegmentedControl
import dev.caltalin.presentation.widget.NexusSettingRow
import dev.caltalin.presentation.widget.NexusSettingsSection
import dev.caltalin.presentation.widget.NexusToggle
import dev.caltalin.presentation.widget.ScrollRange
import java.time.Duration
import java.util.Locale
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.neoforged.fml.ModList

internal class TerminalSettingsPanel {
    private val creatures = CreatureGroupingControls()
    private val rows = mutableListOf<AbstractWidget>()
    /**
     * Holds only the toggle rows, in the same order as TerminalPreferences.switches, so update can
     * pair each row with its setting by index.
     */
    private val switches = mutableListOf<NexusSettingRow>()
    private lateinit var fontChoice: NexusSegmentedControl
    private lateinit var iconChoice: NexusSegmentedControl
    private lateinit var scrollbar: NexusScrollbar
    /**
     * Left and top edges of the list area; widgets sets them, and update and scroll read them.
     */
    private var top = 0
    private var left = 0
    /**
     * Row spacing; with eight visible rows the window is 28 * 8 = 224 tall.
     */
    private val pitch = 28
    private val visibleRows = 8

    fun widgets(x: Int, y: Int, security: () -> Unit): List<AbstractWidget> {
        left = x + 132
        top = y + 64
        // Clearing first keeps a repeated call from adding every row a second time.
        rows.clear()
        switches.clear()
        val rowLeft = left + 8
        val rowWidth = 512
        section("general")
        // Every row is created at top; update later moves each one to its scrolled position.
        TerminalPreferences.switches.forEach { (key, setting) ->
            NexusSettingRow(rowLeft, top, rowWidth, text("$key.label"), NexusToggle { TerminalPreferences.toggle(setting) }).also {
                it.tooltip = Tooltip.create(text("$key.hint"))
                it.setTooltipDelay(Duration.ofMillis(300))
                switches += it
                rows += it
            }
        }
        fontChoice = NexusSegmentedControl(224, NexusFonts.Choice.entries.map { text("font.${it.name.lowercase(Locale.ROOT)}") }) { TerminalPreferences.selectFont(NexusFonts.Choice.entries[it]) }
        iconChoice = NexusSegmentedControl(224, IconStyle.entries.map { text("icons.${it.name.lowercase(Locale.ROOT)}") }) { TerminalPreferences.selectIcons(IconStyle.entries[it]) }
        rows += NexusSettingRow(rowLeft, top, rowWidth, text("font.label"), fontChoice)
        rows += NexusSettingRow(rowLeft, top, rowWidth, text("icons.label"), iconChoice)
        section("creatures")
        rows += creatures.rows(rowLeft, top, rowWidth)
        section("security")
        rows += NexusSettingRow(rowLeft, top, rowWidth, text("security.label"), NexusButton(0, 0, 224, text("security.open"), NexusGlyph.SHIELD, security))
        // Moving the bar calls update(true), which places the rows again; the range pairs
        // rows.size with eight visible rows.
        scrollbar = NexusScrollbar(left + 536 - 6, top, pitch * visibleRows) { update(true) }
        scrollbar.range = ScrollRange(rows.size, visibleRows)
        return rows + scrollbar
    }

    fun update(visible: Boolean) {
        creatures.refresh()
        // Pairing by index depends on widgets having built switches in the same order as
        // TerminalPreferences.switches.
        switches.forEachIndexed { index, row ->
            val (key, setting) = TerminalPreferences.switches[index]
            (row.control as NexusToggle).checked = setting.get()
            // Toggles tied to an optional feature are disabled when it is absent: sync_jei when
            // SearchOverlayBridge.available is false, and craft_tanks when mekanism is not loaded.
            row.active = when (key) {
                "sync_jei" -> SearchOverlayBridge.available
                "craft_tanks" -> ModList.get().isLoaded("mekanism")
                else -> true
            }
        }
        fontChoice.selectedIndex = TerminalPreferences.font.get().ordinal
        iconChoice.selectedIndex = TerminalPreferences.icons.get().ordinal
        rows.forEachIndexed { index, row ->
            row.y = top + (index - scrollbar.offset) * pitch
            row.visible = visible && index in scrollbar.offset until scrollbar.offset + visibleRows
            (row as? NexusSettingRow)?.refresh()
        }
        // The bar is shown only while its range maximum is above zero.
        scrollbar.visible = visible && scrollbar.range.maximum > 0
    }

    /**
     * Takes the wheel event only when the bar is shown, the pointer is over the 536-wide, 224-tall
     * list area, and delta is nonzero.
     */
    fun scroll(x: Double, y: Double, delta: Double) = if (scrollbar.visible &&
        x in left.toDouble()..(left + 536).toDouble() &&
        y in top.toDouble()..(top + pitch * visibleRows).toDouble() &&
        delta != 0.0
    ) {
        // A positive delta lowers the offset by exactly one row and a negative one raises it by
        // one, whatever delta's size.
        scrollbar.move(scrollbar.offset - if (delta > 0) 1 else -1)
        true
    } else {
        false
    }

    fun drag(x: Double, y: Double, button: Int, dx: Double, dy: Double) =
        scrollbar.visible && scrollbar.dragging && scrollbar.mouseDragged(x, y, button, dx, dy)

    fun release(x: Double, y: Double, button: Int) =
        scrollbar.dragging && scrollbar.mouseReleased(x, y, button)

    /**
     * All labels, hints and section titles resolve under the gui.nexus_storage.settings
     * translation prefix.
     */
    private fun text(key: String): MutableComponent = Component.translatable("gui.nexus_storage.settings.$key")

    private fun section(key: String) {
        rows += NexusSettingsSection(left, top, 520, text("section.$key"))
    }
}
