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
    private static final org.joml.Matrix4f projection = new org.joml.Matrix4f();

    public static org.joml.Matrix4f getModelViewMatrix() {
        return modelView;
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return projection;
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
