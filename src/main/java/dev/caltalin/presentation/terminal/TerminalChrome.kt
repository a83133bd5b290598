/*
 * Draws the terminal screen's fixed chrome: the sidebar background and divider lines, the identity
 * header, sidebar sections with the energy reserve and member counts, the storage usage readout,
 * and a preview panel for the selected row. Each frame, background and labels read their state
 * from the shared menu. Both stop early on the menu's local page, but labels still draws the
 * header first. Sidebar extras appear only for a device whose role is TERMINAL. The preview
 * appears only in storage or crafting mode while the view is online.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.CreatureSlotReadout
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography
import java.util.Locale
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation

/** Static and lightweight text chrome for the terminal workspace. */
internal class TerminalChrome(
    private val menu: NexusTerminalMenu,
    private val creature: (GuiGraphics, CreatureSlotReadout) -> Unit,
) {
    /**
     * Re-read from the menu's device on every access; a null device yields false.
     */
    private val global: Boolean get() = menu.device?.role == NodeRole.TERMINAL

    fun background(graphics: GuiGraphics) {
        if (menu.localPage) return
        graphics.fill(1, 44, 120, 423, NexusTheme.Background.void)
        graphics.fill(120, 44, 121, 423, NexusTheme.Border.subtle)
        graphics.fill(1, 43, 687, 44, NexusTheme.Border.subtle)
        graphics.fill(132, 306, 668, 307, NexusTheme.Border.subtle)
    }

    fun labels(graphics: GuiGraphics, title: Component, selected: Int) {
        val view = menu.view
        val online = view?.status == StorageStatus.ONLINE
        // A missing or blank network name becomes an empty component, and a null view shows the
        // "connecting" status key. The wireless flag is true whenever the device has any wireless
        // value.
        NexusIdentityHeader.draw(graphics, 0, 0, 688, title,
            menu.device?.networkName?.takeIf { it.string.isNotEmpty() } ?: Component.empty(),
            label("status." + (view?.status?.name?.lowercase(Locale.ROOT) ?: "connecting")),
            online, menu.device?.wireless != null)
        // On the local page only the header above is drawn.
        if (menu.localPage) return
        if (global) {
            section(graphics, "workspace", 52)
            section(graphics, "infrastructure", 170)
            graphics.fill(1, 364, 120, 365, NexusTheme.Border.subtle)
            text(graphics, label("chrome.reserve"), 16, 374, 92, NexusTheme.Text.tertiary, 0.65f)
            text(graphics, Component.literal("${menu.energy.stored.compact()} / ${menu.energy.capacity.compact()} FE"), 16, 385, 92, NexusTheme.Text.primary)
            NexusProgressBar.draw(graphics, 16, 397, 92, 2, menu.energy.stored, menu.energy.capacity)
            // Falls back to zero members when the device or its cluster is absent.
            val members = menu.device?.cluster?.members ?: 0
            text(graphics, label("chrome.members", members, view?.machines ?: 0), 16, 407, 92, NexusTheme.Text.tertiary, 0.65f)
        }
        // A null view gives a null mode, which is not in the set, so the readout is skipped.
        if (view?.mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING)) {
            // Without a resource-type filter, used is shown as a count of resource kinds; with a
            // filter it is shown as used over capacity.
            val unfiltered = view?.filter?.resourceType == null
            text(graphics, if (unfiltered) label("resource_kinds", view?.used ?: 0L) else Component.literal("${(view?.used ?: 0L).compact()} / ${(view?.capacity ?: 0L).compact()}"), 558, 91, 112, NexusTheme.Text.secondary)
            NexusProgressBar.draw(graphics, 558, 105, 110, 2, view?.used ?: 0L, view?.capacity ?: 0L)
            if (online) preview(graphics, selected)
        }
    }

    private fun preview(graphics: GuiGraphics, selected: Int) {
        graphics.fill(507, 112, 508, 298, NexusTheme.Border.subtle)
        // When no row exists at the selected index, only the divider line is drawn.
        val row = menu.displayedRows[selected] ?: return
        // The icon is drawn at the origin of a pose translated to 526,121 and doubled, so it
        // renders at twice size there; popPose restores the transform for later text.
        graphics.pose().pushPose(); graphics.pose().translate(526f, 121f, 0f); graphics.pose().scale(2f, 2f, 1f)
        // A creature readout takes precedence over the item or fluid icon.
        row.creature?.run { creature(graphics, this) }
            ?: NexusResourceIcon.draw(graphics, row.item, row.fluid, 0, 0, "", row.visual)
        graphics.pose().popPose()
        // The key comes from a non-empty item first, then a non-empty fluid, then the creature
        // preview's "id" string.
        val key = row.item.takeUnless { it.isEmpty }?.let { BuiltInRegistries.ITEM.getKey(it.item) }
            ?: row.fluid.takeUnless { it.isEmpty }?.let { BuiltInRegistries.FLUID.getKey(it.fluid) }
            ?: row.creature?.preview?.getString("id")?.let(ResourceLocation::parse)
        // Shows the key's namespace, or the row's unit when no key was found.
        text(graphics, Component.literal(key?.namespace ?: row.unit), 520, 166, 148, NexusTheme.Text.tertiary, 0.65f)
        val font = NexusFonts.font
        // The name wraps at 148 pixels and keeps at most two lines, drawn 11 pixels apart.
        font.split(row.name, 148).take(2).forEachIndexed { index, line ->
            graphics.drawString(font, line, 520, 179 + index * 11, NexusTheme.Text.primary, false)
        }
        text(graphics, Component.literal(key?.toString().orEmpty()), 520, 204, 148, NexusTheme.Text.tertiary, 0.65f)
        text(graphics, label("chrome.available"), 520, 223, 85, NexusTheme.Text.secondary)
        // The unit is appended after a space only when it is non-empty; for example, unit "mB"
        // gives "<amount> mB".
        text(graphics, Component.literal("${row.amount.compact()}${if (row.unit.isEmpty()) "" else " ${row.unit}"}"), 606, 223, 62, NexusTheme.Text.primary)
        text(graphics, label(if (row.producible) "recipe_available" else "chrome.stored"), 520, 243, 148, NexusTheme.Text.tertiary)
    }

    private fun section(graphics: GuiGraphics, key: String, y: Int) {
        text(graphics, label("chrome.$key"), 16, y, 96, NexusTheme.Text.tertiary, 0.65f)
    }

    /**
     * Defaults to 0.75 scale; section headings and small captions pass 0.65.
     */
    private fun text(graphics: GuiGraphics, component: Component, x: Int, y: Int, width: Int, color: Int, scale: Float = 0.75f) =
        NexusTypography.draw(graphics, component, x, y, width, color, scale)

    /**
     * Every key is prefixed with "gui.nexus_storage.".
     */
    private fun label(key: String, vararg args: Any?): MutableComponent =
        Component.translatable("gui.nexus_storage.$key", *args)

    private fun Long.compact(): String = DisplayAmounts.decimal(this)

    companion object {
        // The list order sets each mode's button position in navigationY.
        val navigation: List<TerminalMode> = listOf(TerminalMode.STORAGE, TerminalMode.CRAFTING,
            TerminalMode.MACHINES, TerminalMode.JOBS, TerminalMode.SERVERS, TerminalMode.NETWORK,
            TerminalMode.MONITOR, TerminalMode.TECHNOLOGY, TerminalMode.SETTINGS, TerminalMode.HOST)

        fun navigationY(mode: TerminalMode): Int {
            val index = navigation.indexOf(mode)
            // Entries are grouped four, four and the rest, with 24 pixels between rows. For
            // example, STORAGE at index 0 gives 64, SERVERS at index 4 gives 184, and HOST at
            // index 9 gives 332.
            return when (index) { in 0..3 -> 64 + index * 24; in 4..7 -> 184 + (index - 4) * 24; else -> 308 + (index - 8) * 24 }
        }
    }
}
