/*
 * Loads an SVG icon with external resources denied, checking that it is static and exactly 22 by
 * 22. It then rasterizes a loaded document into a square ARGB image. Every render call creates a
 * fresh image at the requested pixel size.
 */
package dev.caltalin.presentation.icon

import com.github.weisj.jsvg.SVGDocument
import com.github.weisj.jsvg.parser.LoaderContext
import com.github.weisj.jsvg.parser.SVGLoader
import com.github.weisj.jsvg.parser.resources.ResourcePolicy
import com.github.weisj.jsvg.view.ViewBox
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.InputStream

object SvgIconRaster {
    fun load(input: InputStream): SVGDocument {
        // A null result from the loader becomes an IllegalArgumentException rather than a null
        // return.
        val document = SVGLoader().load(
            input,
            null,
            LoaderContext.builder().externalResourcePolicy(ResourcePolicy.DENY_ALL).build(),
        ) ?: throw IllegalArgumentException("Invalid Nexus SVG icon")
        require(
            !document.isAnimated &&
                document.size().width == 22f &&
                document.size().height == 22f,
        ) { "Nexus icons must be static 22 by 22 SVG documents" }
        return document
    }

    fun render(document: SVGDocument, pixels: Int): BufferedImage {
        require(pixels in 1..128)
        val image = BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE)
            // The view box covers the whole image, so the 22-unit document is fitted to the
            // requested pixel size.
            document.render(null, graphics, ViewBox(0f, 0f, pixels.toFloat(), pixels.toFloat()))
        } finally {
            // Disposed in finally so the graphics context is released even when rendering throws.
            graphics.dispose()
        }
        return image
    }
}
