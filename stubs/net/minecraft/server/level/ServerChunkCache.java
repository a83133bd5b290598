// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerChunkCache: only the members this project calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The loaded chunks of a server level: loaded from the region folder, else generated; saved back there. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final DimensionDataStorage dataStorage;
    public final ChunkMap chunkMap;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level, Path dimensionFolder, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.chunkMap = new ChunkMap(dimensionFolder.resolve("region"));
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data").toFile(), level.registryAccess());
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null || !load) return chunk;
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        // Unlike Minecraft, which loads and generates chunks over later ticks under tickets, this
        // stub blocks on the region read. A chunk with no saved copy gets only the generator's
        // noise fill, not the full generation steps such as surface, carvers, features and light.
        Optional<CompoundTag> saved = chunkMap.read(pos).join();
        if (saved.isPresent()) {
            chunk = ChunkSerializer.read(level, pos, saved.get());
        } else {
            chunk = new LevelChunk(level, pos);
            if (generator != null) generator.fillFromNoise(chunk);
            chunk.setUnsaved(true);
        }
        loaded.put(key, chunk);
        chunk.setLoaded(true);
        chunk.registerAllBlockEntitiesAfterLevelLoad();
        level.onChunkLoaded(chunk, saved.isEmpty());
        return chunk;
    }

    /** Writes every loaded chunk that changed since it was last saved. */
    public void save(boolean flush) {
        for (LevelChunk chunk : new ArrayList<>(loaded.values())) {
            if (chunk.isUnsaved()) saveChunk(chunk);
        }
        if (flush) chunkMap.flushWorker();
    }

    private void saveChunk(LevelChunk chunk) {
        chunkMap.write(chunk.getPos(), ChunkSerializer.write(level, chunk)).join();
        chunk.setUnsaved(false);
    }

    /** Saves the chunk and takes it out of the level. */
    void unload(LevelChunk chunk) {
        saveChunk(chunk);
        chunk.clearAllBlockEntities();
        chunk.setLoaded(false);
        loaded.remove(chunk.getPos().toLong());
    }

    @Override
    public void close() {
        save(true);
        chunkMap.close();
    }
}
