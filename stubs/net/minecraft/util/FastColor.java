// Stand-in for Minecraft 1.21.1 net.minecraft.util.FastColor: only the members this project calls.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int lerp(float delta, int from, int to) {
            int alpha = (int) (alpha(from) + delta * (alpha(to) - alpha(from)));
            int red = (int) ((from >> 16 & 0xFF) + delta * ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)));
            int green = (int) ((from >> 8 & 0xFF) + delta * ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)));
            int blue = (int) ((from & 0xFF) + delta * ((to & 0xFF) - (from & 0xFF)));
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
