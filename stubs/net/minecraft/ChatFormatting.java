// Stand-in for Minecraft 1.21.1 net.minecraft.ChatFormatting: only the members this project calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA(0x55FFFF), DARK_GRAY(0x555555), BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
