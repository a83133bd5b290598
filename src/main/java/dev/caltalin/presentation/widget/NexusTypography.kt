package dev.caltalin.presentation.widget

import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFontRaster
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTextMetrics
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * Draws scaled text fitted to a width. Text in CJK scripts, or any text while
 * the Minecraft font is chosen, is never drawn below scale 1.
 */
public object NexusTypography {

    private val bitmapScripts = setOf(
        Character.UnicodeScript.HAN,
        Character.UnicodeScript.HIRAGANA,
        Character.UnicodeScript.KATAKANA,
        Character.UnicodeScript.HANGUL
    )

    public fun draw(
        graphics: GuiGraphics,
        text: Component,
        x: Int,
        y: Int,
        width: Int,
        color: Int,
        scale: Float = .75f
    ) {
        val renderedScale = scale(text, scale)
        paint(graphics, fit(text, width, renderedScale), x.toFloat(), y.toFloat(), color, renderedScale)
    }

    private fun fit(text: Component, width: Int, renderedScale: Float): Component {
        if (width <= 0) return Component.empty()
        val font = NexusFonts.font
        // The destination's pose scale is applied after its input width; the
        // component must therefore be measured in its source space.
        val sourceLimit = (width / renderedScale).toInt()
        return if (font.width(text) <= sourceLimit) {
            text
        } else {
            val plain = font.plainSubstrByWidth(
                text.string,
                (sourceLimit - font.width("\u2026")).coerceAtLeast(0)
            )
            Component.literal("$plain\u2026")
        }
    }

    private fun paint(graphics: GuiGraphics, text: Component, x: Float, y: Float, color: Int, scale: Float) {
        graphics.pose().pushPose()
        graphics.pose().translate(x, y, 0f)
        graphics.pose().scale(scale, scale, 1f)
        graphics.drawString(NexusFonts.font, text, 0, 0, color, false)
        graphics.pose().popPose()
    }

    /**
     * Draws from [x] with the visible ink vertically centered on [centerY].
     */
    public fun vertical(
        graphics: GuiGraphics,
        text: Component,
        x: Int,
        centerY: Float,
        width: Int,
        color: Int,
        scale: Float = .75f
    ) {
        val renderedScale = scale(text, scale)
        val visible = fit(text, width, renderedScale)
        val ink = NexusTextMetrics.bounds(graphics, visible, renderedScale)
        paint(graphics, visible, x.toFloat(), ink.origin(centerY, renderedScale), color, renderedScale)
    }

    /** Draws centered horizontally, and vertically by the visible ink box. */
    public fun centered(
        graphics: GuiGraphics,
        text: Component,
        centerX: Float,
        centerY: Float,
        width: Int,
        color: Int,
        scale: Float = 1f
    ) {
        val font = NexusFonts.font
        val renderedScale = scale(text, scale)
        val visible = fit(text, width, renderedScale)
        val ink = NexusTextMetrics.bounds(graphics, visible, renderedScale)
        paint(
            graphics,
            visible,
            centerX - font.width(visible) * renderedScale / 2f,
            ink.origin(centerY, renderedScale),
            color,
            renderedScale
        )
    }

    /**
     * Positions text against the ink of a fixed reference string instead of
     * the string's own ink bounds, so the baseline stays put while the
     * content changes.
     */
    public fun control(
        graphics: GuiGraphics,
        text: Component,
        x: Int,
        centerY: Float,
        width: Int,
        color: Int,
        scale: Float
    ) {
        val renderedScale = scale(text, scale)
        val visible = fit(text, width, renderedScale)
        val reference = if (
            text.string.codePoints().anyMatch {
                Character.UnicodeScript.of(it) in bitmapScripts
            }
        ) "\u56fd\u3042" else "Hx"
        val ink = NexusTextMetrics.bounds(
            graphics,
            Component.literal(reference).setStyle(text.style),
            renderedScale
        )
        paint(graphics, visible, x.toFloat(), ink.origin(centerY, renderedScale), color, renderedScale)
    }

    public fun scale(text: Component, requested: Float): Float {
        val needsBitmap = NexusFonts.Choice.MINECRAFT == TerminalPreferences.font.get() ||
            text.string.codePoints().anyMatch {
                Character.UnicodeScript.of(it) in bitmapScripts
            }
        return if (needsBitmap) {
            requested.coerceAtLeast(1f)
        } else {
            requested.coerceAtLeast(1f / NexusFontRaster.pixelsPerUnit)
        }
    }
}
