// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.platform.TextureUtil: only the members this project calls.
package com.mojang.blaze3d.platform;

/** GL texture storage; there is no GL context, so nothing is allocated. */
public class TextureUtil {
    public static void prepareImage(int id, int mipLevels, int width, int height) {
    }
}
