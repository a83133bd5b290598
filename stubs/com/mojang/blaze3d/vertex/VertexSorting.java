// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexSorting: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** The order translucent quads are drawn in; nothing is sorted here, so a sorting is only a name. */
public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
