// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.RenderType: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final VertexFormat format;

    private RenderType(VertexFormat format) {
        this.format = format;
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType(DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType gui() {
        return new RenderType(DefaultVertexFormat.POSITION_COLOR);
    }

    public static RenderType text(ResourceLocation texture) {
        return new RenderType(DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public VertexFormat format() {
        return format;
    }
}
