// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.font.glyphs.BakedGlyph: only the members this project calls.
package net.minecraft.client.gui.font.glyphs;

/** A glyph uploaded to a font sheet; nothing is uploaded here. */
public class BakedGlyph {
}
