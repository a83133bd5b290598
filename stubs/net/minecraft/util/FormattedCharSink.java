// Stand-in for Minecraft 1.21.1 net.minecraft.util.FormattedCharSink: only the members this project calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codepoint);
}
