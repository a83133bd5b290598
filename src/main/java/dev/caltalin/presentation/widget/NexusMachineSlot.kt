/*
 * Renders a square 28 by 28 machine slot button over a surface panel that switches to the selected
 * fill while selected. With no item set it shows a plus icon; otherwise it shows the item centred.
 * While locked is true, a small warning-coloured lock glyph is added.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusMachineSlot(x: Int, y: Int, pressed: () -> Unit) : NexusButton(x, y, 28, Component.empty(), pressed = pressed) {
    var item: ItemStack = ItemStack.EMPTY
    var locked = false

    init {
        height = 28
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (selected) NexusTheme.Panel.selected else NexusTheme.Background.surface,
            if (isHoveredOrFocused || selected) NexusTheme.Border.accent else NexusTheme.Border.default
        )
        if (item.isEmpty) {
            NexusActionIcon.ADD.draw(graphics, x, y, width, height, NexusTheme.Border.strong)
        } else {
            // (28 - 16) / 2 = 6, so the 16-pixel item is drawn 6 pixels in from both the left and
            // top edges.
            graphics.renderItem(item, x + (width - 16) / 2, y + (height - 16) / 2)
        }
        if (locked) {
            // Offsetting by width - 8 and height - 8 pins the 8-pixel glyph into the bottom-right
            // corner, over the item or plus icon.
            NexusIcons.draw(graphics, NexusGlyph.LOCKED, x + width - 8, y + height - 8, 8, NexusTheme.Status.warning)
        }
    }
}
