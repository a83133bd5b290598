// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.LightTexture: only the members this project calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
