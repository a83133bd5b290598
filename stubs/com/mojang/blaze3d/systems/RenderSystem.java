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
}
