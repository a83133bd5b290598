/*
 * Widget renderers issue all drawing through this interface in tile-local pixels, so the dashboard
 * layout code stays apart from the concrete renderer. Every shape funnels into quad, which takes
 * four corners as eight alternating x,y values.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.presentation.icon.NexusGlyph

import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/** Minimal drawing surface used by the dashboard widgets. */
interface MonitorCanvas {
    fun quad(points: FloatArray, color: Int)
    fun text(text: Component, x: Float, y: Float, color: Int, width: Int)
    fun centeredText(text: Component, x: Float, y: Float, color: Int, width: Int)
    fun metricText(text: Component, x: Float, y: Float, color: Int, width: Int)
    fun icon(glyph: NexusGlyph, x: Float, y: Float, size: Float, color: Int)
    fun item(item: ItemStack, x: Float, y: Float)
    fun surface(x: Float, y: Float, width: Float, height: Float)
    /**
     * Rectangles are quads with corners in order top-left, top-right, bottom-right, bottom-left.
     */
    fun rectangle(x: Float, y: Float, width: Float, height: Float, color: Int) =
        quad(floatArrayOf(x, y, x + width, y, x + width, y + height, x, y + height), color)
}
