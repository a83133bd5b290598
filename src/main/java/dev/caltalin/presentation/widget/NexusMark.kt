/*
 * Draws the brand mark at any pixel size by laying it out on a fixed 64-unit grid and scaling the
 * pose to fit.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics

object NexusMark {
    fun draw(graphics: GuiGraphics, x: Int, y: Int, size: Int) {
        // With size 32 the scale is 0.5, so every 64-unit coordinate below lands at half size. The
        // push and pop pair keeps this transform from affecting later drawing.
        val scale = size / 64f
        graphics.pose().pushPose()
        graphics.pose().translate(x.toFloat(), y.toFloat(), 0f)
        graphics.pose().scale(scale, scale, 1f)
        NexusCanvas.rounded(graphics, 0f, 0f, 64f, 64f, 16f, NexusTheme.Identity.background)
        graphics.fill(14, 18, 23, 46, NexusTheme.Identity.accent)
        graphics.fill(41, 18, 50, 46, NexusTheme.Identity.foreground)
        NexusCanvas.quad(graphics, listOf(23f to 18f, 41f to 38f, 41f to 46f, 23f to 26f), NexusTheme.Identity.foreground)
        // The later diamonds are painted over the earlier shapes, so the drawing order decides
        // which colour shows at the centre.
        NexusCanvas.quad(graphics, listOf(26f to 28f, 32f to 22f, 38f to 28f, 32f to 34f), NexusTheme.Identity.background)
        NexusCanvas.quad(graphics, listOf(29f to 28f, 32f to 25f, 35f to 28f, 32f to 31f), NexusTheme.Identity.accent)
        graphics.pose().popPose()
    }
}
