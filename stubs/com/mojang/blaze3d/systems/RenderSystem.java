// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.systems.RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

/** GL state; there is no GL context here, so nothing is set. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }

    private static final org.joml.Matrix4f modelView = new org.joml.Matrix4f();
    private static final org.joml.Matrix4fStack modelViewStack = new org.joml.Matrix4fStack(16);
    private static org.joml.Matrix4f projection = new org.joml.Matrix4f();
    private static com.mojang.blaze3d.vertex.VertexSorting vertexSorting = com.mojang.blaze3d.vertex.VertexSorting.ORTHOGRAPHIC_Z;

    public static org.joml.Matrix4f getModelViewMatrix() {
        return modelView;
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static com.mojang.blaze3d.vertex.VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setProjectionMatrix(org.joml.Matrix4f matrix, com.mojang.blaze3d.vertex.VertexSorting sorting) {
        projection = new org.joml.Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static org.joml.Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** The model-view matrix takes the stack's top. */
    public static void applyModelViewMatrix() {
        modelView.set(modelViewStack);
    }

    /** The host's client thread is the render thread. */
    public static void assertOnRenderThread() {
    }

    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    public static void recordRenderCall(Runnable call) {
        call.run();
    }

    public static void glDeleteBuffers(int buffer) {
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(com.mojang.blaze3d.vertex.VertexFormat.Mode mode) {
        return new AutoStorageIndexBuffer();
    }

    /** The shared quad index buffer; there is no GL buffer to bind here. */
    public static final class AutoStorageIndexBuffer {
        private int indices;

        public void bind(int indices) {
            this.indices = indices;
        }

        public com.mojang.blaze3d.vertex.VertexFormat.IndexType type() {
            return com.mojang.blaze3d.vertex.VertexFormat.IndexType.least(indices);
        }
    }
}
