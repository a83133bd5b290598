// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.font.FontSet: only the members this project calls.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import java.util.function.Function;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

/** A font's glyphs with the metrics of Minecraft's default bitmap font (advance 6, narrow punctuation, cap height 7). */
public class FontSet {
    private final ResourceLocation name;

    public FontSet(ResourceLocation name) {
        this.name = name;
    }

    public GlyphInfo getGlyphInfo(int codepoint, boolean filterFishyGlyphs) {
        // These advances come from a fixed table whatever the font name, unlike Minecraft, which
        // reads glyphs from the font's providers; any unlisted character, non-Latin ones included,
        // gets 6.
        float advance = switch (codepoint) {
            case ' ', 'I', 't', '[', ']', '(', ')', '{', '}', '<', '>', '*' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'f', 'k', '"' -> 5;
            default -> 6;
        };
        boolean ink = !Character.isWhitespace(codepoint);
        return new GlyphInfo() {
            @Override
            public float getAdvance() {
                return advance;
            }

            @Override
            public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker) {
                return baker.apply(new SheetGlyphInfo() {
                    @Override
                    public int getPixelWidth() {
                        return ink ? (int) advance - 1 : 0;
                    }

                    @Override
                    public int getPixelHeight() {
                        return ink ? 8 : 0;
                    }

                    @Override
                    public float getTop() {
                        return 0;
                    }

                    @Override
                    public float getBottom() {
                        return Character.isLowerCase(codepoint) && "gjpqy".indexOf(codepoint) >= 0 ? 8 : 7;
                    }
                });
            }
        };
    }
}
