/*
 * Pill-shaped boolean switch, 28 by 14 pixels: a fully rounded track coloured by state and a round
 * knob that sits left when off and right when checked. Setting checked also swaps the message
 * between the enabled and disabled translations.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * Compact pill switch for boolean settings.
 */
public class NexusToggle(
    pressed: () -> Unit
) : NexusButton(0, 0, 28, Component.empty(), pressed = pressed) {
    public var checked: Boolean = false
        set(value) {
            field = value
            message = Component.translatable(if (value) "gui.nexus_storage.enabled" else "gui.nexus_storage.disabled")
        }

    init { height = 14 }

    override fun renderWidget(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float
    ) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active, height / 2f + 1.5f)
        NexusCanvas.rounded(
            graphics, x, y, width, height, height / 2f,
            when {
                // The disabled colour takes priority over the checked state.
                !active -> NexusTheme.Border.subtle
                checked -> NexusTheme.Accent.primary
                else -> NexusTheme.Panel.hover
            }
        )
        // The knob keeps a 2-pixel margin, so at height 14 it is 10 wide, and when checked it sits
        // at x + 16.
        val knobSize = height - 4
        NexusCanvas.rounded(
            graphics,
            x.toFloat() + if (checked) width - knobSize - 2 else 2,
            y + 2f,
            knobSize.toFloat(),
            knobSize.toFloat(),
            knobSize / 2f,
            when {
                !active -> NexusTheme.Text.disabled
                checked -> NexusTheme.Accent.dark
                else -> NexusTheme.Text.secondary
            }
        )
    }
}
