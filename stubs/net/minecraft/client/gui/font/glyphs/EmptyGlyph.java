// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.font.glyphs.EmptyGlyph: only the members this project calls.
package net.minecraft.client.gui.font.glyphs;

public class EmptyGlyph extends BakedGlyph {
    public static final EmptyGlyph INSTANCE = new EmptyGlyph();
}
