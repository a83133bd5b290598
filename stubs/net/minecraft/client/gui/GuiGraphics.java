// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.GuiGraphics: only the members this project calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** Renders nothing: it records the text, items, tooltips and rectangles drawn, at their screen positions. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    /** For the host: what was drawn, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    private void record(String kind, float x, float y, String text) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Drawn(kind, Math.round(at.x()), Math.round(at.y()), text));
        // Positions go through the current pose matrix and are rounded, so recorded coordinates
        // follow any translation or scale the caller pushed.
        if (kind.equals("text") || kind.equals("item")) com.mojang.blaze3d.pipeline.TextureTarget.drawn(kind + " " + text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("text", x, y, text);
        return font.drawInBatch(text, x, y, color, shadow, pose.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, 15728880, false);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record("text", x, y, Language.plain(text));
        return font.drawInBatch(text, x, y, color, shadow, pose.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, 15728880);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence sequence = text.getVisualOrderText();
        drawString(font, sequence, x - font.width(sequence) / 2, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += 9;
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("rect", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + "x" + Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("outline", x, y, width + "x" + height);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, Language.plain(stack.getHoverName().getVisualOrderText()));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty()) return;
        String count = text != null ? text : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        if (count != null) record("count", x + 17 - font.width(count), y + 9, count);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        // Tooltips are recorded at the mouse position as given, while Minecraft offsets them from
        // the cursor and keeps them inside the screen.
        record("tooltip", x, y, String.join(" | ", lines.stream().map(Language::plain).toList()));
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderComponentTooltip(font, Screen.getTooltipFromItem(minecraft, stack), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        renderTooltip(font, lines.stream().map(Component::getVisualOrderText).toList(), x, y);
    }

    /**
     * This blit and the sprite blit below draw and record nothing, while Minecraft draws the
     * texture; only the eleven-argument blit records an image.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        record("image", x, y, texture + " " + width + "x" + height);
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float red, float green, float blue, float alpha) {
    }

    /**
     * Scissor calls are ignored here, unlike Minecraft, which clips later drawing to the
     * rectangle, so anything outside it is still recorded.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    /** One recorded drawing: text, item, count, tooltip or rect, at its screen position. */
    public record Drawn(String kind, int x, int y, String text) {
    }
}
