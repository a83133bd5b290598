// Stand-in for Minecraft 1.21.1 net.minecraft.util.RandomSource: only the members this project calls.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
