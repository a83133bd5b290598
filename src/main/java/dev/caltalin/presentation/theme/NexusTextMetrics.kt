/*
 * Measures the vertical ink extent of a text component by merging the top and bottom of each
 * visible glyph. Per-glyph results are memoised by font set and codepoint, and are read inside the
 * NexusFontRaster.atScale block for the current pose matrix and scale.
 */
package dev.caltalin.presentation.theme

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.font.FontSet
import net.minecraft.client.gui.font.glyphs.BakedGlyph
import net.minecraft.client.gui.font.glyphs.EmptyGlyph
import net.minecraft.network.chat.Component

internal object NexusTextMetrics {
    fun bounds(graphics: GuiGraphics, text: Component, scale: Float): TextInkBounds {
        val revision = NexusFonts.cacheKey()
        // Any change in NexusFonts.cacheKey() empties the glyph cache before measuring, so entries
        // computed under an earlier key are never reused.
        if (revision != this.revision) {
            glyphs.clear()
            this.revision = revision
        }
        val matrix = graphics.pose().last().pose()
        return NexusFontRaster.atScale(matrix, scale) {
            var result = TextInkBounds.EMPTY
            // Each styled codepoint widens the running result, and returning true keeps the sink
            // iterating to the end of the text.
            text.visualOrderText.accept { _, style, codepoint ->
                val set = NexusFonts.font.getFontSet(style.font)!!
                result = result.union(
                    glyphs.getOrPut(GlyphKey(set, codepoint)) {
                        var ink = TextInkBounds.EMPTY
                        // Baking is only used to read the glyph's sheet extents; the baked result is discarded.
                        set.getGlyphInfo(codepoint, false).bake { glyph ->
                            if (glyph.pixelWidth > 0 && glyph.pixelHeight > 0) {
                                ink = TextInkBounds(glyph.top, glyph.bottom)
                            }
                            EmptyGlyph.INSTANCE as BakedGlyph
                        }
                        ink
                    },
                )
                true
            }
            result
        }
    }

    private data class GlyphKey(val font: FontSet, val codepoint: Int)

    /**
     * The map is access-ordered, so removeEldestEntry evicts the least recently used glyph once
     * the map grows past 4096 entries.
     */
    private val glyphs = object : LinkedHashMap<GlyphKey, TextInkBounds>(256, 0.75f, true) {
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<GlyphKey, TextInkBounds>,
        ) = size > 4096
    }

    private var revision = ""
}
