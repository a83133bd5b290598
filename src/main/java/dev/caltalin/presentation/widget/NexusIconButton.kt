/*
 * Draws a square icon button whose tooltip is its label. If the inherited glyph is set, it is
 * drawn centred at up to 14 px; otherwise the action icon is drawn over the whole button. Both are
 * tinted primary when the button is active and disabled when it is not.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component

class NexusIconButton(
    x: Int,
    y: Int,
    size: Int,
    private val icon: NexusActionIcon,
    label: Component,
    pressed: () -> Unit,
) : NexusButton(x, y, size, label, null, pressed) {
    init {
        // The base constructor sets only the width, so the height is set to the same size to make
        // the button square.
        height = size
        tooltip = Tooltip.create(label)
    }

    override fun renderLabel(graphics: GuiGraphics) {
        val color = if (active) NexusTheme.Text.primary else NexusTheme.Text.disabled
        val glyph = this.glyph
        if (glyph == null) icon.draw(graphics, x, y, width, height, color)
        else {
            // The glyph is capped at 14 px and keeps at least 1 px of margin on each side. For
            // example, a 12 px button gets a 10 px glyph at offset 1, and a 20 px button gets a 14
            // px glyph at offset 3.
            val size = minOf(14, width - 2, height - 2).toFloat()
            NexusIcons.draw(
                graphics,
                glyph,
                x + (width - size) / 2f,
                y + (height - size) / 2f,
                size,
                color,
            )
        }
    }
}
