/*
 * Draws a wireless glyph at a fixed offset, coloured by whether the readout is connected, and
 * shows a three-line tooltip when the mouse is near it. Both methods do nothing when the readout
 * is null, and the tooltip hit test adds the caller's left and top origin to the badge position.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.WirelessReadout
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/** Wireless connection indicator with a hover tooltip describing the pairing. */
object WirelessBadge {
    private const val x = 108
    private const val y = 8
    private const val size = 14

    fun draw(graphics: GuiGraphics, readout: WirelessReadout?) {
        val value = readout ?: return
        NexusIcons.draw(
            graphics,
            NexusGlyph.WIRELESS,
            x,
            y,
            size,
            if (value.connected) NexusTheme.Accent.primary else NexusTheme.Status.warning,
        )
    }

    fun tooltip(
        graphics: GuiGraphics,
        font: Font,
        readout: WirelessReadout?,
        left: Int,
        top: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        val value = readout ?: return
        // The hit box grows by the slop on every side and its edges count as inside; with left and
        // top at 0 it spans x 104 to 126 and y 4 to 26.
        val slop = 4
        if (
            mouseX < left + x - slop ||
            mouseX > left + x + size + slop ||
            mouseY < top + y - slop ||
            mouseY > top + y + size + slop
        ) return
        // The lines are the connection state, a range key built from the lowercased enum name, and
        // the pairing, which shows the first 8 characters of the anchor's string form and the
        // dimension.
        val lines = listOf(
            Component.translatable(
                if (value.connected) "gui.nexus_storage.wireless.connected"
                else "gui.nexus_storage.wireless.offline",
            ),
            Component.translatable(
                "gui.nexus_storage.wireless.range." + value.range.name.lowercase(),
            ),
            Component.translatable(
                "gui.nexus_storage.wireless.paired_to",
                value.anchor.toString().take(8),
                value.dimension,
            ),
        )
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY)
    }
}
