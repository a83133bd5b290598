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

    /** Decodes a PNG. */
    public static NativeImage read(java.io.InputStream stream) throws java.io.IOException {
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(stream);
        if (png == null) throw new java.io.IOException("Not a PNG");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < png.getHeight(); y++) for (int x = 0; x < png.getWidth(); x++) {
            int argb = png.getRGB(x, y);
            image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No bounds check: an x past the width silently reads the next row, where Minecraft throws
     * IllegalArgumentException.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean blur, boolean clamp) {
    }

    /**
     * Does nothing, whereas Minecraft's close frees the image's native pixel memory.
     */
    @Override
    public void close() {
    }
}
