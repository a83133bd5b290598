// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.ChunkGenerator: only the members this project calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
    /** Places the generated blocks of a new chunk (without callbacks). */
    public abstract void fillFromNoise(LevelChunk chunk);
}
