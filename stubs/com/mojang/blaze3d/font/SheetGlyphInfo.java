// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.font.SheetGlyphInfo: only the members this project calls.
package com.mojang.blaze3d.font;

public interface SheetGlyphInfo {
    int getPixelWidth();

    int getPixelHeight();

    float getTop();

    float getBottom();
}
