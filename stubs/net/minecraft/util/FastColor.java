// Stand-in for Minecraft 1.21.1 net.minecraft.util.FastColor: only the members this project calls.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int alpha(int color) {
            return color >>> 24;
        }
    }
}
