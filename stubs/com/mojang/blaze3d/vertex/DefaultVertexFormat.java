// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.DefaultVertexFormat: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat(java.util.Map.of());
    public static final VertexFormat POSITION_COLOR = new VertexFormat(java.util.Map.of());
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat(java.util.Map.of());
}
