/*
 * Draws one glyph from a 16-column icon atlas as a textured quad, centred in the requested square.
 * The quad's size is a multiple of 16 device pixels. The scale read from the current pose,
 * multiplied by the font raster density, converts GUI units to device pixels, and the glyph's
 * ordinal selects its atlas cell.
 */
package dev.caltalin.presentation.icon

import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.presentation.theme.NexusFontRaster
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sqrt

object NexusPixelIcons {
    private val texture = ResourceLocation.fromNamespaceAndPath(
        "nexus_storage",
        "textures/gui/pixel_icons.png",
    )

    fun draw(graphics: GuiGraphics, glyph: NexusGlyph, x: Float, y: Float, size: Float, color: Int) {
        val matrix: Matrix4f = graphics.pose().last().pose()
        val density = NexusFontRaster.pixelsPerUnit
        // Length of the transformed X axis gives the on-screen scale.
        val scale = sqrt(matrix.m00() * matrix.m00() + matrix.m01() * matrix.m01() + matrix.m02() * matrix.m02()) * density
        // A collapsed or near-zero transform would make the extent divide by almost nothing, so
        // nothing is drawn.
        if (scale < 0.001f) return
        // For example, size 12 at scale 2 gives 24 pixels, and 24 / 16 = 1.5 rounds to 2, giving
        // 32 pixels. The result is never below 16 or above 128.
        val pixels = (round(size * scale / 16f).coerceAtLeast(1f) * 16f).coerceAtMost(128f)
        val extent = pixels / scale
        // Snap to device pixels when the transform has no rotation or skew.
        var px = x + (size - extent) / 2f
        var py = y + (size - extent) / 2f
        if (abs(matrix.m01()) < 0.0001f && abs(matrix.m10()) < 0.0001f &&
            abs(matrix.m00()) > 0.001f && abs(matrix.m11()) > 0.001f
        ) {
            // Maps the corner to device space, rounds it there, then inverts the same axis-aligned
            // step so the vertex lands on a whole device pixel.
            px = (round((matrix.m00() * px + matrix.m30()) * density) / density - matrix.m30()) / matrix.m00()
            py = (round((matrix.m11() * py + matrix.m31()) * density) / density - matrix.m31()) / matrix.m11()
        }
        val u = glyph.ordinal % 16 / 16f
        // Rows round up, so 17 glyphs give 2 rows and each row spans 1 / rowCount of the texture
        // height.
        val rowCount = ((NexusGlyph.entries.size + 15) / 16).toFloat()
        val v = glyph.ordinal / 16 / rowCount
        val buffer: VertexConsumer = graphics.bufferSource().getBuffer(RenderType.text(texture))
        buffer.addVertex(matrix, px, py, 0f).setColor(color).setUv(u, v).setLight(15728880)
        buffer.addVertex(matrix, px, py + extent, 0f).setColor(color).setUv(u, v + 1f / rowCount).setLight(15728880)
        buffer.addVertex(matrix, px + extent, py + extent, 0f).setColor(color).setUv(u + 1f / 16f, v + 1f / rowCount).setLight(15728880)
        buffer.addVertex(matrix, px + extent, py, 0f).setColor(color).setUv(u + 1f / 16f, v).setLight(15728880)
    }
}
