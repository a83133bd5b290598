/*
 * Draws a 22-pixel-high clickable list row on top of NexusButton, made of a focus outline, a
 * panel, an optional item icon, a forward arrow and two lines of text. The panel fill follows
 * selection, and its border follows either selection or hover. Callers set item, activeLanes,
 * title and summary through the public vars, and the next render picks them up.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusListRow(
    x: Int,
    y: Int,
    width: Int,
    pressed: () -> Unit
) : NexusButton(x, y, width, Component.empty(), pressed = pressed) {
    var item: ItemStack = ItemStack.EMPTY
    var activeLanes = 0
    var totalLanes = 0
    var title: Component = Component.empty()
    var summary: Component = Component.empty()

    init {
        height = 22
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val highlighted = selected || isHoveredOrFocused
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (selected) NexusTheme.Panel.selected else NexusTheme.Panel.default,
            if (highlighted) NexusTheme.Border.accent else NexusTheme.Border.subtle
        )
        // Text starts after the item icon when one is shown
        val inset = if (item.isEmpty) 4 else 24
        if (!item.isEmpty) {
            // Centres the 16-pixel item vertically, so with the fixed height of 22 it is drawn at
            // y + 3.
            val itemY = y + (height - 16) / 2
            graphics.renderItem(item, x + 4, itemY)
        }
        // The arrow fills a 16-wide strip starting 20 pixels from the right edge, so both text
        // widths below subtract 20. The arrow uses the success colour only while activeLanes is
        // above zero.
        NexusActionIcon.FORWARD.draw(
            graphics,
            x + width - 20,
            y,
            16,
            height,
            if (activeLanes > 0) NexusTheme.Status.success else NexusTheme.Text.tertiary
        )
        // The title sits at 30% of the height and the summary at 75%. For a 200-wide row with an
        // icon, each line gets 200 - 24 - 20 = 156 pixels.
        NexusTypography.vertical(graphics, title, x + inset, y + height * 0.3f, width - inset - 20, NexusTheme.Text.primary, 0.85f)
        NexusTypography.vertical(graphics, summary, x + inset, y + height * 0.75f, width - inset - 20, NexusTheme.Text.secondary, 0.65f)
    }
}
