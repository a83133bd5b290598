/*
 * Draws a rounded accent-colored ring just outside a widget's bounds, only for a focused, active
 * widget reached by keyboard input.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics

object NexusFocus {
    fun draw(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        focused: Boolean,
        active: Boolean,
        radius: Float = 4f,
    ) {
        // Mouse-driven focus draws nothing.
        if (!focused || !active || !Minecraft.getInstance().lastInputType.isKeyboard) return
        // The outset is applied on every side, so width 100 draws 103 wide, starting 1.5 left of
        // x.
        val outset = 1.5f
        NexusCanvas.rounded(
            graphics,
            x - outset,
            y - outset,
            width + outset * 2f,
            height + outset * 2f,
            radius,
            NexusTheme.Accent.muted,
        )
    }
}
