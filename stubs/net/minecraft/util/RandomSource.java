// Stand-in for Minecraft 1.21.1 net.minecraft.util.RandomSource: only the members this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return random::nextFloat;
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextFloat;
    }

    float nextFloat();
}
