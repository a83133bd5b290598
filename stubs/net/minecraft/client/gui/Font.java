// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.Font: only the members this project calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Measures text by its glyphs' advances (the font sets give Minecraft's default widths); drawing writes nothing. */
public class Font {
    public final int lineHeight = 9;
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        // filterFishyGlyphs is ignored, unlike Minecraft, which keeps it and passes it to each
        // glyph lookup.
        this.fonts = fonts;
    }

    // Package-private in Minecraft; the mod's access transformer makes it public.
    public FontSet getFontSet(ResourceLocation font) {
        return fonts.apply(font);
    }

    private float advance(Style style, int codepoint) {
        return getFontSet(style.getFont()).getGlyphInfo(codepoint, false).getAdvance(style.isBold());
    }

    public int width(String text) {
        return width(FormattedCharSequence.forward(text, Style.EMPTY));
    }

    public int width(Component text) {
        return width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((index, style, codepoint) -> {
            width[0] += advance(style, codepoint);
            return true;
        });
        return (int) Math.ceil(width[0]);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        float width = 0;
        for (int i = 0; i < text.length(); ) {
            int codepoint = text.codePointAt(i);
            width += advance(Style.EMPTY, codepoint);
            if (width > maxWidth) return text.substring(0, i);
            i += Character.charCount(codepoint);
        }
        return text;
    }

    /** Word-wrapped lines of at most maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Styles inside the text are dropped, so every line takes the root style, and a word wider
        // than maxWidth stays whole on its own line, unlike Minecraft, which keeps each span's
        // style and breaks such a word.
        for (String paragraph : Language.plain(text.getVisualOrderText()).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(candidate) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
        }
        return lines;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
            DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        return drawInBatch(text, x, y, color, shadow, matrix, buffers, displayMode, backgroundColor, packedLightCoords, false);
    }

    /** Keeps the text in a recording buffer source; no glyph is drawn. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
            DisplayMode displayMode, int backgroundColor, int packedLightCoords, boolean bidirectional) {
        if (buffers instanceof MultiBufferSource.BufferSource source) source.text(text);
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
            DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
