// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.platform.Window: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** A 1920x1080 window: the GUI scale and the scaled size follow Minecraft's rules; the keys held down are kept. */
public class Window {
    private final int width = 1920;
    private final int height = 1080;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;
    /** For the host: the GLFW keys held down now (shift, control). */
    public final Set<Integer> heldKeys = new HashSet<>();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Same as getWidth here; in Minecraft the screen size and the framebuffer size can differ.
     */
    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        int scaledWidth = (int) (width / scale);
        guiScaledWidth = width / scale > scaledWidth ? scaledWidth + 1 : scaledWidth;
        int scaledHeight = (int) (height / scale);
        guiScaledHeight = height / scale > scaledHeight ? scaledHeight + 1 : scaledHeight;
    }
}
