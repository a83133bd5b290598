// Stand-in for Minecraft 1.21.1 net.minecraft.Util: only the members this project calls.
package net.minecraft;

public class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
