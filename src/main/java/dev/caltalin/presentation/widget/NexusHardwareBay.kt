/*
 * Draws a 123×50 bay button that shows a slot. The slot has a small label at the top, and below it
 * either an add icon when no item is set or the item's icon and name. The caller sets item, label
 * and `protected`, and each render reads them. A focus ring and a hover or selected panel frame
 * the whole bay.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class NexusHardwareBay(
    x: Int,
    y: Int,
    pressed: () -> Unit,
) : NexusButton(x, y, 123, Component.empty(), null, pressed) {
    var item: ItemStack = ItemStack.EMPTY
    var label: Component = Component.empty()
    /**
     * When true, a lock glyph in the warning colour is drawn at the top right, and the label is
     * narrowed to leave room for it.
     */
    var `protected`: Boolean = false

    init {
        // The base constructor sets only the width (123), so the height is set here.
        height = 50
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isHoveredOrFocused) NexusTheme.Panel.hover else NexusTheme.Background.surface,
            if (selected) NexusTheme.Border.accent else NexusTheme.Border.default,
        )
        // The label has 6 px of padding on each side, so its width is the bay width minus 12, or
        // minus 26 when locked: 123 − 26 gives 97 px.
        NexusTypography.draw(
            graphics,
            label,
            x + 6,
            y + 6,
            width - if (`protected`) 26 else 12,
            NexusTheme.Text.tertiary,
            0.65f,
        )
        // When the bay is empty, the add icon spans the full width in a 25 px band below the
        // label.
        if (item.isEmpty) {
            NexusActionIcon.ADD.draw(graphics, x, y + 18, width, 25, NexusTheme.Text.tertiary)
        } else {
            graphics.renderItem(item, x + 8, y + 23)
            // The name starts 31 px in, to the right of the 16 px item icon drawn at x + 8, and
            // gets 123 − 38 = 85 px of width.
            NexusTypography.draw(
                graphics,
                item.hoverName,
                x + 31,
                y + 27,
                width - 38,
                NexusTheme.Text.primary,
                0.7f,
            )
        }
        if (`protected`) {
            NexusIcons.draw(
                graphics,
                NexusGlyph.LOCKED,
                x + width - 14,
                y + 5,
                8,
                NexusTheme.Status.warning,
            )
        }
    }
}
