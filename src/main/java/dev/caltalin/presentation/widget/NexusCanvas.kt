/*
 * Draws filled shapes by writing vertices straight into the GUI buffer through the current pose
 * matrix, four per quad. Lines become thin quads offset along their normal, and rounded rectangles
 * are fanned from their centre over a cached corner outline. surface and shadow build on rounded
 * by layering a border under an inset fill, or eight translucent spreads.
 */
package dev.caltalin.presentation.widget

import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType
import org.joml.Matrix4f
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** Quad-based drawing primitives written straight into the GUI buffer. */
object NexusCanvas {
	fun line(graphics: GuiGraphics, x1: Float, y1: Float, x2: Float, y2: Float, color: Int, thickness: Float = 1f) {
		val length = hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
		// A zero-length line has no normal, so nothing is drawn.
		if (length == 0f) return
		// Half-thickness normal: a horizontal line of length 10 and thickness 2 gives nx 0 and ny
		// 1, so the quad spans y-1 to y+1.
		val nx = -(y2 - y1) * thickness / (2 * length)
		val ny = (x2 - x1) * thickness / (2 * length)
		val buffer = graphics.bufferSource().getBuffer(RenderType.gui())
		val matrix = graphics.pose().last().pose()
		buffer.vertex(matrix, x1 + nx, y1 + ny, color)
		buffer.vertex(matrix, x2 + nx, y2 + ny, color)
		buffer.vertex(matrix, x2 - nx, y2 - ny, color)
		buffer.vertex(matrix, x1 - nx, y1 - ny, color)
	}

	fun quad(graphics: GuiGraphics, points: List<Pair<Float, Float>>, color: Int) {
		// Any count other than four throws IllegalArgumentException.
		require(points.size == 4)
		val buffer = graphics.bufferSource().getBuffer(RenderType.gui())
		val matrix = graphics.pose().last().pose()
		points.asReversed().forEach { (x, y) -> buffer.vertex(matrix, x, y, color) }
	}

	fun rounded(graphics: GuiGraphics, x: Float, y: Float, width: Float, height: Float, radius: Float, color: Int) {
		// Skips empty sizes and colours whose alpha byte is 0.
		if (width <= 0f || height <= 0f || color ushr 24 == 0) return
		// Radius is clamped so corners never overlap: 20 by 10 with radius 8 uses 5.
		val r = radius.coerceIn(0f, minOf(width, height) / 2)
		val outline = contour(width, height, r)
		val vertices = graphics.bufferSource().getBuffer(RenderType.gui())
		val matrix = graphics.pose().last().pose()
		val cx = x + width / 2
		val cy = y + height / 2
		// Each neighbouring pair of outline points forms a triangle with the centre, sent as a
		// quad that repeats the centre; j wraps to 0 to close the last gap.
		for (i in outline.indices step 2) {
			val j = (i + 2) % outline.size
			vertices.vertex(matrix, cx, cy, color)
			vertices.vertex(matrix, x + outline[j], y + outline[j + 1], color)
			vertices.vertex(matrix, x + outline[i], y + outline[i + 1], color)
			vertices.vertex(matrix, cx, cy, color)
		}
	}

	fun rounded(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, radius: Float, color: Int) =
		rounded(graphics, x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat(), radius, color)

	fun surface(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, radius: Float, fill: Int, border: Int) {
		// Fill drawn over the border leaves a half-pixel rim, and the radius shrinks by the same
		// inset to keep the curves parallel.
		val inset = .5f
		rounded(graphics, x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat(), radius, border)
		rounded(graphics, x + inset, y + inset, width - inset * 2, height - inset * 2, radius - inset, fill)
	}

	fun shadow(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, radius: Float) {
		// Widest layer first, each nearly transparent and shifted 3 down, stacking toward the widget.
		for (spread in 8 downTo 1)
			rounded(graphics, x - spread.toFloat(), y - spread + 3f, width + spread * 2f, height + spread * 2f, radius + spread, 0x06_000000)
	}

	private data class Shape(val width: Float, val height: Float, val radius: Float)

	/**
	 * Access-ordered cache keyed by size and radius, evicting the least recently used outline
	 * beyond 256 entries.
	 */
	private val contours = object : LinkedHashMap<Shape, FloatArray>(128, .75f, true) {
		override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Shape, FloatArray>): Boolean = size > 256
	}

	private fun contour(width: Float, height: Float, radius: Float): FloatArray = contours.getOrPut(Shape(width, height, radius)) {
		// 36 points, nine per quarter arc in steps of pi/16, ordered top-left, top-right,
		// bottom-right, bottom-left and starting at the left edge.
		FloatArray(72).also { points ->
			var i = 0
			for (corner in 0..3) {
				val cx = if (corner == 0 || corner == 3) radius else width - radius
				val cy = if (corner <= 1) radius else height - radius
				for (step in 0..8) {
					val angle = PI + corner * PI / 2 + step * PI / 16
					points[i++] = cx + cos(angle).toFloat() * radius
					points[i++] = cy + sin(angle).toFloat() * radius
				}
			}
		}
	}

	private fun VertexConsumer.vertex(matrix: Matrix4f, x: Float, y: Float, color: Int): VertexConsumer =
		addVertex(matrix, x, y, 0f).setColor(color)
}
