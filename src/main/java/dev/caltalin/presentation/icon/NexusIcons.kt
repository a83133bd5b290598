/*
 * Rasterizes SVG glyphs on demand into at most four 1024-pixel dynamic textures and draws each one
 * as a tinted quad. draw turns the current pose scale into a device pixel size, finds or creates
 * the sprite for that glyph and size, then snaps and emits the quad. create reserves space on the
 * newest page and retires the oldest page once four exist. reload and close reset pages and
 * sprites together, so no sprite outlives its page.
 */
package dev.caltalin.presentation.icon

import com.github.weisj.jsvg.SVGDocument
import com.mojang.blaze3d.platform.NativeImage
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFontRaster
import kotlin.math.roundToInt
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.DynamicTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager

/** SVG icon renderer backed by dynamic atlas pages. */
object NexusIcons {
    private const val atlasSide = 1024
    private const val maxPages = 4
    private var documents = emptyMap<NexusGlyph, SVGDocument>()
    private val pages = ArrayDeque<Page>()
    private val sprites = HashMap<Key, Sprite>()
    private var rasterizations: Long = 0

    fun statistics(): Map<String, Any> = mapOf(
        "documents" to documents.size, "pages" to pages.size, "sprites" to sprites.size,
        "rasterizations" to rasterizations, "textureBytes" to pages.size * atlasSide * atlasSide * 4
    )

    fun reload(resources: ResourceManager) {
        // Every document is loaded before close runs, so a load that throws leaves the previous
        // documents and pages in place.
        val loaded = NexusGlyph.entries.associateWith { glyph ->
            val location = ResourceLocation.fromNamespaceAndPath("nexus_storage", "icons/${glyph.asset}.svg")
            resources.open(location).use { stream -> SvgIconRaster.load(stream) }
        }
        close()
        documents = loaded
    }

    fun close() {
        pages.forEach { Minecraft.getInstance().textureManager.release(it.location) }
        pages.clear()
        sprites.clear()
    }

    fun draw(graphics: GuiGraphics, glyph: NexusGlyph, x: Int, y: Int, size: Int, color: Int) {
        draw(graphics, glyph, x.toFloat(), y.toFloat(), size.toFloat(), color)
    }

    /**
     * Draws an icon with our own quad. The rasterized size is clamped to 1..128
     * pixels, and degenerate poses are skipped.
     */
    fun draw(graphics: GuiGraphics, glyph: NexusGlyph, x: Float, y: Float, size: Float, color: Int) {
        // A color whose top (alpha) byte is zero would draw nothing, so the call ends early.
        if (size <= 0f || color ushr 24 == 0) return
        // Pixel-art glyphs bypass the vector atlas pipeline entirely.
        if (TerminalPreferences.icons.get() == IconStyle.PIXEL) {
            NexusPixelIcons.draw(graphics, glyph, x, y, size, color)
            return
        }
        val matrix = graphics.pose().last().pose()
        val density = NexusFontRaster.pixelsPerUnit
        // The length of the matrix's first row is the pose's horizontal scale, and multiplying by
        // density turns GUI units into device pixels.
        val scale = sqrt(matrix.m00() * matrix.m00() + matrix.m01() * matrix.m01() +
                matrix.m02() * matrix.m02()) * density
        if (scale < 0.001f) return
        // With a combined scale of 2.5, size 16 gives 40 pixels. Each distinct pixel count becomes
        // its own cached sprite.
        val pixels = (size * scale).roundToInt().coerceIn(1, 128)
        val sprite = sprites.getOrPut(Key(glyph, pixels)) {
            create(graphics, glyph, pixels)
        }
        // For axis-aligned poses, snap the quad origin to the nearest device pixel.
        val axisAligned = Math.abs(matrix.m01()) < 0.0001f && Math.abs(matrix.m10()) < 0.0001f &&
            Math.abs(matrix.m00()) > 0.001f && Math.abs(matrix.m11()) > 0.001f
        val snappedX = if (axisAligned) {
            // Example with m00 1, m30 0 and density 2: x 3.3 maps to device 6.6, rounds to 7, and
            // comes back as 3.5.
            val lowP = kotlin.math.round((matrix.m00() * x + matrix.m30()) * density)
            (lowP / density - matrix.m30()) / matrix.m00()
        } else x
        val snappedY = if (axisAligned) {
            val topP = kotlin.math.round((matrix.m11() * y + matrix.m31()) * density)
            (topP / density - matrix.m31()) / matrix.m11()
        } else y
        // Keep the quad physically square. Its dimensions are the slot dimensions
        // of an N-pixel bitmap, not the optical SVG extent, so every bitmap texel
        // owns one equal device quad.
        val quadWidth = if (axisAligned && size * scale <= 128f) pixels / scale else size
        val slot = sprite.region
        val u0 = slot.x / atlasSide.toFloat(); val v0 = slot.y / atlasSide.toFloat()
        val u1 = (slot.x + pixels) / atlasSide.toFloat(); val v1 = (slot.y + pixels) / atlasSide.toFloat()
        val consumer = graphics.bufferSource().getBuffer(RenderType.text(sprite.page.location))
        consumer.addVertex(matrix, snappedX, snappedY, 0f).setColor(color).setUv(u0, v0).setLight(15728880)
        consumer.addVertex(matrix, snappedX, snappedY + quadWidth, 0f).setColor(color).setUv(u0, v1).setLight(15728880)
        consumer.addVertex(matrix, snappedX + quadWidth, snappedY + quadWidth, 0f).setColor(color).setUv(u1, v1).setLight(15728880)
        consumer.addVertex(matrix, snappedX + quadWidth, snappedY, 0f).setColor(color).setUv(u1, v0).setLight(15728880)
    }

    private fun create(graphics: GuiGraphics, glyph: NexusGlyph, pixels: Int): Sprite {
        // Documents load lazily on the first miss when reload has not run yet.
        if (documents.isEmpty()) reload(Minecraft.getInstance().resourceManager)
        // Quads already queued are flushed before the atlas texture is written and re-uploaded.
        graphics.flush()
        var page = pages.lastOrNull()
        var region = page?.layout?.reserve(pixels)
        if (region == null) {
            val index = if (pages.size == maxPages) {
                // Sprites on the retired page are dropped so the cache never points into a
                // released texture. The new page reuses its index, and with it the same texture
                // location.
                val retired = pages.removeFirst(); sprites.entries.removeIf { it.value.page === retired }
                Minecraft.getInstance().textureManager.release(retired.location); retired.index
            } else pages.size
            page = Page(index); pages.addLast(page)
            // A fresh page always has room, since at most 128 + 4 pixels are asked of a 1024-pixel
            // side.
            region = page.layout.reserve(pixels) ?: error("Required value was null.")
        }
        val target = page ?: error("Required value was null.")
        val raster = SvgIconRaster.render(documents.getValue(glyph), pixels)
        rasterizations++
        val image = target.texture.pixels ?: error("Required value was null.")
        for (row in 0 until pixels) for (column in 0 until pixels) {
            image.setPixelRGBA(region.x + column, region.y + row,
                (raster.getRGB(column, row) and 0x00_FF_FF_FF.inv()) or 0x00_FF_FF_FF)
        }
        target.texture.bind()
        // Only the new sub-rectangle is uploaded, not the whole page.
        image.upload(0, region.x, region.y, region.x, region.y, pixels, pixels, false, false)
        return Sprite(target, region)
    }

    private data class Key(val glyph: NexusGlyph, val pixels: Int)
    private data class Sprite(val page: Page, val region: IconAtlasLayout.Region)
    private class Page(val index: Int) {
        val location: ResourceLocation = ResourceLocation.fromNamespaceAndPath("nexus_storage", "dynamic/icons_$index")
        val layout = IconAtlasLayout(atlasSide)
        val texture = DynamicTexture(NativeImage(atlasSide, atlasSide, true))
        /**
         * Each page registers its texture under its location when built, and close or eviction
         * releases it.
         */
        init { Minecraft.getInstance().textureManager.register(location, texture) }
    }
}
