// Stand-in for Minecraft 1.21.1 net.minecraft.util.FormattedCharSequence: only the members this project calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Text in display order, handed out one styled code point at a time. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int codepoint = text.codePointAt(i);
                if (!sink.accept(i, style, codepoint)) return false;
                i += Character.charCount(codepoint);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return sink -> parts.stream().allMatch(part -> part.accept(sink));
    }
}
