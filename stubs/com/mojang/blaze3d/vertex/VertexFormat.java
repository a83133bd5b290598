// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexFormat: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Only identity matters here; the vertex layout is not modelled. */
public class VertexFormat {
    VertexFormat() {
    }
}
