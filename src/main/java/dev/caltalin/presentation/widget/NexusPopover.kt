/*
 * Draws a single-line floating message box, centred on a point and kept inside the screen.
 * NexusTypography picks the text scale, and the box is sized from the scaled text plus padding.
 * The shadow, panel and text are then drawn in that order inside a pushed pose.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme

import kotlin.math.ceil

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

internal object NexusPopover {
    fun draw(
        graphics: GuiGraphics,
        message: Component,
        centerX: Int,
        top: Int,
        screenWidth: Int,
        screenHeight: Int,
    ) {
        val padding = 6
        val scale = NexusTypography.scale(message, 0.8f)
        // The width is the scaled text width rounded up plus both paddings, capped so the box fits
        // the screen; for example, 100 px of text at scale 0.8 gives 80 + 12 = 92.
        val width = (ceil((NexusFonts.font.width(message) * scale).toDouble()).toInt() + padding * 2)
            .coerceAtMost(screenWidth - padding * 2)
        val height = ceil((NexusFonts.font.lineHeight * scale).toDouble()).toInt() + padding * 2
        // The upper clamp bounds are floored at padding so coerceIn always gets a valid range; on
        // a screen smaller than the box, the box pins to padding.
        val x = (centerX - width / 2).coerceIn(padding, (screenWidth - width - padding).coerceAtLeast(padding))
        val y = top.coerceIn(padding, (screenHeight - height - padding).coerceAtLeast(padding))

        graphics.pose().pushPose()
        // Depth 500 lifts the popover above the other drawn widgets, and popPose afterwards
        // restores the matrix.
        graphics.pose().translate(0f, 0f, 500f)
        NexusCanvas.shadow(graphics, x, y, width, height, 2f)
        NexusPanel.draw(graphics, x, y, width, height, NexusTheme.Background.surface, NexusTheme.Border.strong)
        NexusTypography.draw(graphics, message, x + padding, y + padding, width - padding * 2, NexusTheme.Text.primary, scale)
        graphics.pose().popPose()
    }
}
