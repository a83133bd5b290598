// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexBuffer: only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/** A resident vertex buffer: keeps the uploaded vertex count; each draw is recorded, nothing reaches a GPU. */
public class VertexBuffer implements AutoCloseable {
    private static final List<String> drawn = new ArrayList<>();
    private MeshData.DrawState uploaded;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData data) {
        uploaded = data.drawState();
        data.close();
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        drawn.add(uploaded.vertexCount() + " vertices with shader " + shader.getName());
    }

    @Override
    public void close() {
        uploaded = null;
    }

    /** For the host: the draws since the last call, then forgotten. */
    public static List<String> takeDrawn() {
        List<String> copy = List.copyOf(drawn);
        drawn.clear();
        return copy;
    }

    public enum Usage {
        STATIC
    }
}
