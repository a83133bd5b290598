/*
 * Builds the creature-grouping settings rows: one segmented mode control, then one toggle per
 * criterion. Each control writes to TerminalPreferences, calls the changed callback, and then
 * calls refresh so the widgets reread the stored preferences. refresh also enables the criterion
 * rows only in SIMILAR mode. Calling rows again replaces the stored rows that refresh works on.
 */
package dev.caltalin.presentation.creature

import dev.caltalin.domain.creature.CreatureCriterion
import dev.caltalin.domain.creature.CreatureGroupingMode
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.widget.NexusSegmentedControl
import dev.caltalin.presentation.widget.NexusSettingRow
import dev.caltalin.presentation.widget.NexusToggle
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import java.time.Duration
import java.util.Locale

internal class CreatureGroupingControls {
    private val rows = mutableListOf<NexusSettingRow>()

    /** The mode row followed by one toggle row per criterion. */
    fun rows(x: Int, y: Int, width: Int, local: Boolean = false, changed: () -> Unit = {}): List<NexusSettingRow> {
        rows.clear()
        var current = NexusSettingRow(x, y, width, text(if (local) "display" else "mode"),
            NexusSegmentedControl(224, CreatureGroupingMode.entries.map { text(it.name.lowercase(Locale.ROOT)) }) {
                // The segment index is used directly as the enum ordinal, so the segments must
                // stay in entry order.
                TerminalPreferences.selectCreatureMode(CreatureGroupingMode.entries[it])
                changed()
                refresh()
            }).apply {
            setTooltip(Tooltip.create(text("hint")))
            setTooltipDelay(Duration.ofMillis(300))
        }
        rows += current
        CreatureCriterion.entries.forEachIndexed { index, criterion ->
            val name = criterion.name.lowercase(Locale.ROOT)
            current = NexusSettingRow(x, y + (index + 1) * 28, width, text(name),
                NexusToggle {
                    TerminalPreferences.toggle(TerminalPreferences.creatureCriteria.getValue(criterion))
                    changed()
                    refresh()
                }).apply {
                setTooltip(Tooltip.create(text("$name.hint")))
                setTooltipDelay(Duration.ofMillis(300))
            }
            rows += current
        }
        refresh()
        // Returns a snapshot, so a later rebuild does not change a list the caller already holds.
        return rows.toList()
    }

    fun refresh() {
        // Relies on the build order: index 0 holds the mode control and index i holds criterion i
        // − 1. The casts fail if that order changes.
        rows.forEachIndexed { index, row ->
            row.active = index == 0 || TerminalPreferences.creatureMode.get() == CreatureGroupingMode.SIMILAR
            if (index == 0) (row.control as NexusSegmentedControl).selectedIndex = TerminalPreferences.creatureMode.get().ordinal
            else (row.control as NexusToggle).checked = TerminalPreferences.creatureCriteria.getValue(CreatureCriterion.entries[index - 1]).get()
            row.refresh()
        }
    }

    companion object {
        fun text(key: String): MutableComponent = Component.translatable("gui.nexus_storage.creature.grouping.$key")
    }
}
