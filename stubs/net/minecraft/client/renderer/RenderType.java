// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderType: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final VertexFormat format;

    private RenderType(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        // A new type on each call in this stub; Minecraft memoizes one type per texture.
        return new RenderType("entity_solid " + texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent " + texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType lines() {
        // Minecraft's lines type also carries a normal in its vertex format.
        return new RenderType("lines", DefaultVertexFormat.POSITION_COLOR);
    }

    /** GL state of the type; nothing is set here. */
    public void setupRenderState() {
    }

    public void clearRenderState() {
    }

    @Override
    public String toString() {
        return name;
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive " + texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType gui() {
        return new RenderType("gui", DefaultVertexFormat.POSITION_COLOR);
    }

    public static RenderType text(ResourceLocation texture) {
        return new RenderType("text " + texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public VertexFormat format() {
        return format;
    }
}
