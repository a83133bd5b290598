// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.Style: only the members this project calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Colour, boldness and font of a text run. */
public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final ResourceLocation font;

    private Style(Integer color, Boolean bold, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public ResourceLocation getFont() {
        return font == null ? DEFAULT_FONT : font;
    }

    public Style withFont(ResourceLocation font) {
        return new Style(color, bold, font);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, font);
    }

    public Style withColor(int color) {
        return new Style(color, bold, font);
    }

    /** Italic and underline change no width here, so they are not kept. */
    public Style withItalic(Boolean italic) {
        return this;
    }

    public Style withUnderlined(Boolean underlined) {
        return this;
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? withBold(true) : new Style(format.getColor(), bold, font);
    }

    /** This style over a parent's: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, font != null ? font : parent.font);
    }
}
