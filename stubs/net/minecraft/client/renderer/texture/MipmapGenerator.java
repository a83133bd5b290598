// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.MipmapGenerator: only the members this project calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class MipmapGenerator {
    /** The image and each level below it at half the size, averaging 2x2 pixels. */
    public static NativeImage[] generateMipLevels(NativeImage[] images, int levels) {
        NativeImage[] chain = new NativeImage[levels + 1];
        chain[0] = images[0];
        for (int level = 1; level <= levels; level++) {
            NativeImage above = chain[level - 1];
            NativeImage image = new NativeImage(Math.max(1, above.getWidth() >> 1), Math.max(1, above.getHeight() >> 1), false);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setPixelRGBA(x, y, above.getPixelRGBA(x * 2, y * 2));
            chain[level] = image;
        }
        return chain;
    }
}
