// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.font.GlyphInfo: only the members this project calls.
package com.mojang.blaze3d.font;

import java.util.function.Function;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public interface GlyphInfo {
    float getAdvance();

    default float getAdvance(boolean bold) {
        return getAdvance() + (bold ? 1 : 0);
    }

    BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker);
}
