/*
 * Draws a square slot button that renders one item stack centred inside a panel. Hover, focus and
 * selection highlight the panel. The available flag, set by the caller, gives a stronger border
 * and a small green dot.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusItemButton(
    x: Int,
    y: Int,
    size: Int,
    activate: () -> Unit,
) : NexusButton(x, y, size, Component.empty(), null, activate) {
    var item: ItemStack = ItemStack.EMPTY
    var available: Boolean = false

    init {
        // The base constructor sets only the width, so the height is set here to make the slot
        // square.
        height = size
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        // Selection, hover and focus all switch to the active panel and accent border, and these
        // override the availability border.
        val border = selected || isHoveredOrFocused
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (border) NexusTheme.Panel.active else NexusTheme.Panel.default,
            if (border) NexusTheme.Border.accent
            else if (available) NexusTheme.Border.strong else NexusTheme.Border.subtle,
        )
        // The 16 px item is centred, so a 20 px slot draws it at an offset of 2 px.
        graphics.renderItem(item, x + (width - 16) / 2, y + (height - 16) / 2)
        // The availability dot is 2×2, sits 5 px in from the right edge and 3 px from the top, and
        // uses the success colour.
        if (available)
            NexusCanvas.rounded(
                graphics,
                x + width - 5f,
                y + 3f,
                2f,
                2f,
                1f,
                NexusTheme.Status.success,
            )
    }
}
