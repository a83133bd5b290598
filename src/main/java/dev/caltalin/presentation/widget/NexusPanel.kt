/*
 * Draws a rounded, bordered surface with theme defaults, and is used by the other widgets as their
 * backdrop.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics

object NexusPanel {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        fill: Int = NexusTheme.Panel.default,
        border: Int = NexusTheme.Border.subtle
    ) {
        // Panels 22 pixels high or less, such as list rows, get radius 2 instead of 4.
        val radius = if (height <= 22) 2 else 4
        // Only large base-coloured panels get a drop shadow
        if (fill == NexusTheme.Background.base && width >= 260 && height >= 160) {
            // A shadow is added only when the fill exactly equals the base background colour and
            // the panel is at least 260 by 160.
            NexusCanvas.shadow(graphics, x, y, width, height, 6f)
        }
        NexusCanvas.surface(graphics, x, y, width, height, radius.toFloat(), fill, border)
    }
}
