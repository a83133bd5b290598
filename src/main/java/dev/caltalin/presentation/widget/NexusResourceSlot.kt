/*
 * A 20 px button showing one terminal row. It fills its panel by selected or hover state, then
 * draws either a creature preview with an amount label or the normal resource icon, inset 2 px.
 * The owner sets row and amount before rendering, and a null row draws only the panel. Activation
 * calls activate with false for a plain press, and with true for a right click or Shift with
 * Enter, keypad Enter or Space.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.creature.CreatureSlotPreviews
import dev.caltalin.presentation.theme.NexusTheme

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

import org.lwjgl.glfw.GLFW

internal class NexusResourceSlot(
    x: Int,
    y: Int,
    private val creatures: CreatureSlotPreviews,
    private val activate: (Boolean) -> Unit,
) : NexusButton(x, y, 20, Component.empty(), pressed = { activate(false) }) {
    var row: TerminalRow? = null
    var amount: String = ""

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val highlighted = isHoveredOrFocused || selected
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            when {
                // Selected wins over hover for the fill, while the accent border appears for
                // either.
                selected -> NexusTheme.Panel.selected
                highlighted -> NexusTheme.Panel.hover
                else -> NexusTheme.Panel.default
            },
            if (highlighted) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        row?.let {
            if (it.creature != null) {
                // Creature rows bypass NexusResourceIcon.draw, so only the amount label is added
                // over the preview.
                creatures.draw(graphics, it.creature, x + 2, y + 2, 16)
                NexusResourceIcon.amount(graphics, x + 2, y + 2, amount)
            } else {
                NexusResourceIcon.draw(graphics, it.item, it.fluid, x + 2, y + 2, amount, it.visual)
            }
        }
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean =
        if (button == 1 && active && visible && isMouseOver(mouseX, mouseY)) {
            activate(true)
            true
        } else {
            super.mouseClicked(mouseX, mouseY, button)
        }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        if (active && visible && isFocused && modifiers and GLFW.GLFW_MOD_SHIFT != 0 &&
            keyCode in setOf(GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE)
        ) {
            activate(true)
            true
        } else {
            super.keyPressed(keyCode, scanCode, modifiers)
        }
}
