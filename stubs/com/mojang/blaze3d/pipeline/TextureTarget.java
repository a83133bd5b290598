// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.TextureTarget: only the members this project calls.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An off-screen framebuffer. No pixel is drawn: while it is bound for writing, the text and items that a GuiGraphics
 * draws are kept as its content, which the host reads back through its colour texture id.
 */
public class TextureTarget extends RenderTarget {
    private static final Map<Integer, TextureTarget> byColorTexture = new HashMap<>();
    private static int nextTexture = 1;

    private int colorTextureId;
    private final List<String> content = new ArrayList<>();

    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        colorTextureId = nextTexture++;
        byColorTexture.put(colorTextureId, this);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    @Override
    public void bindWrite(boolean setViewport) {
        // Each bind drops what was drawn before, unlike Minecraft, where binding a framebuffer
        // keeps its contents until it is cleared.
        content.clear();
        super.bindWrite(setViewport);
    }

    public void destroyBuffers() {
        byColorTexture.remove(colorTextureId);
        colorTextureId = -1;
    }

    /** Called by the GuiGraphics stand-in for what it draws. */
    public static void drawn(String what) {
        if (writing instanceof TextureTarget target) target.content.add(what);
    }

    /** For the host: what was drawn into the target that holds this colour texture, or null. */
    public static List<String> content(int colorTextureId) {
        TextureTarget target = byColorTexture.get(colorTextureId);
        return target == null ? null : target.content;
    }
}
