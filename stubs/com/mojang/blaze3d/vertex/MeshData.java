// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.MeshData: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Built vertices and how they are drawn. */
public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder.Result vertexBuffer;
    private final DrawState drawState;

    public MeshData(ByteBufferBuilder.Result vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        vertexBuffer.close();
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode, VertexFormat.IndexType indexType) {
    }
}
