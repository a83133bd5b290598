// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ChunkMap: only the members this project calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;

/** Reads and writes chunk NBT in the dimension's region folder. */
public class ChunkMap implements AutoCloseable {
    private final SimpleRegionStorage storage;

    /**
     * Unlike Minecraft's, this constructor needs only the region folder.
     */
    public ChunkMap(Path regionFolder) {
        this.storage = new SimpleRegionStorage(regionFolder);
    }

    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        return storage.read(pos);
    }

    public CompletableFuture<Void> write(ChunkPos pos, CompoundTag tag) {
        return storage.write(pos, tag);
    }

    public void flushWorker() {
        storage.synchronize(true).join();
    }

    @Override
    public void close() {
        storage.close();
    }
}
