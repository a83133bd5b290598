// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import net.minecraft.ChatFormatting;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents, List<Component> siblings) {
        this.contents = contents;
        this.siblings = siblings;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>());
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Minecraft, whose equals and hashCode also compare the style, this stub counts two
        // components with the same contents and siblings but different styles as equal.
        return o instanceof MutableComponent other && contents.equals(other.contents) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, siblings);
    }
}
