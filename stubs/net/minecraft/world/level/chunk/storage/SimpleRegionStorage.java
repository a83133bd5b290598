// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.storage.SimpleRegionStorage: only the members this project calls.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

/** One compressed NBT file per chunk in a folder; writes happen at once. */
public class SimpleRegionStorage implements AutoCloseable {
    private final Path folder;

    public SimpleRegionStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(ChunkPos pos) {
        // Each chunk gets its own file here, where the game packs 32 by 32 chunks into one region
        // file.
        return folder.resolve("c." + pos.x + "." + pos.z + ".nbt");
    }

    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        Path file = file(pos);
        try {
            if (!Files.exists(file)) return CompletableFuture.completedFuture(Optional.empty());
            return CompletableFuture.completedFuture(Optional.of(NbtIo.readCompressed(file, NbtAccounter.create(Long.MAX_VALUE))));
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    public CompletableFuture<Void> write(ChunkPos pos, CompoundTag tag) {
        try {
            Files.createDirectories(folder);
            Path file = file(pos);
            if (tag == null) {
                Files.deleteIfExists(file);
            } else {
                Path temporary = folder.resolve(file.getFileName() + ".tmp");
                NbtIo.writeCompressed(tag, temporary);
                Files.move(temporary, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            }
            return CompletableFuture.completedFuture(null);
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(new UncheckedIOException(failure));
        }
    }

    /**
     * There is nothing to wait for: writes here finish before write returns, unlike the game's
     * background writes.
     */
    public CompletableFuture<Void> synchronize(boolean flush) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void close() {
    }
}
