// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.ChunkSource: only the members this project calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource implements AutoCloseable {
    /** The chunk at these chunk coordinates; loads it when load is set, else null if it is not loaded. */
    public abstract LevelChunk getChunk(int chunkX, int chunkZ, boolean load);

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false) != null;
    }
}
