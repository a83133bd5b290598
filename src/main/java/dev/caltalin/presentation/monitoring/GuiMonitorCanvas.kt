/*
 * Implements MonitorCanvas by drawing monitor primitives through a GuiGraphics context and a Font.
 * The surface, text, centeredText and item methods truncate their float coordinates to ints before
 * calling the vanilla GUI methods. The quad, metricText and icon methods keep floats.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusTypography

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/** Monitor primitives drawn through a GUI graphics context. */
class GuiMonitorCanvas(
    private val graphics: GuiGraphics,
    private val font: Font
) : MonitorCanvas {
    /**
     * Each float is truncated toward zero, so x = 10.9 draws at 10.
     */
    override fun surface(x: Float, y: Float, width: Float, height: Float) {
        NexusPanel.draw(graphics, x.toInt(), y.toInt(), width.toInt(), height.toInt())
    }

    /**
     * Points hold interleaved x,y pairs for four corners. Corners are submitted in reverse order,
     * 3 to 0, so corner 2 reads points[4] and points[5]. Each vertex goes through the current pose
     * matrix at z 0.
     */
    override fun quad(points: FloatArray, color: Int) {
        val vertices = graphics.bufferSource().getBuffer(RenderType.gui())
        intArrayOf(3, 2, 1, 0).forEach { corner ->
            vertices.addVertex(graphics.pose().last().pose(), points[corner * 2], points[corner * 2 + 1], 0F)
                .setColor(color)
        }
    }

    override fun text(text: Component, x: Float, y: Float, color: Int, width: Int) {
        // The string is first cut to what fits within width pixels.
        graphics.drawString(font, font.plainSubstrByWidth(text.string, width), x.toInt(), y.toInt(), color, false)
    }

    override fun centeredText(text: Component, x: Float, y: Float, color: Int, width: Int) {
        val string = font.plainSubstrByWidth(text.string, width)
        // Half the clipped string's measured width is subtracted from x, so x = 100 with a
        // 30-pixel string starts at 85.
        graphics.drawString(font, string, (x - font.width(string) / 2F).toInt(), y.toInt(), color, false)
    }

    override fun item(item: ItemStack, x: Float, y: Float) {
        // Empty stacks draw nothing.
        if (!item.isEmpty) graphics.renderItem(item, x.toInt(), y.toInt())
    }

    override fun metricText(text: Component, x: Float, y: Float, color: Int, width: Int) =
        NexusTypography.centered(graphics, text, x, y, width, color)

    override fun icon(glyph: NexusGlyph, x: Float, y: Float, size: Float, color: Int) =
        NexusIcons.draw(graphics, glyph, x, y, size, color)
}
