// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.platform.NativeImage: only the members this project calls.
package com.mojang.blaze3d.platform;

/** An image in memory (ABGR pixels); uploading to the GPU does nothing. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean blur, boolean clamp) {
    }

    @Override
    public void close() {
    }
}
