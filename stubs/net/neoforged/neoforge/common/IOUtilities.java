// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.IOUtilities: only the members this project calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class IOUtilities {
    private IOUtilities() {
    }

    /** The stand-in world writes its chunk and entity storage synchronously, so no IO worker is ever pending. */
    public static void waitUntilIOWorkerComplete() {
    }

    public static void writeNbtCompressed(CompoundTag tag, Path path) throws IOException {
        atomicWrite(path, out -> NbtIo.writeCompressed(tag, out));
    }

    public static void atomicWrite(Path targetPath, WriteCallback writeCallback) throws IOException {
        Path tempPath = Files.createTempFile(targetPath.toAbsolutePath().getParent(), targetPath.getFileName().toString(), ".tmp");
        try {
            try (OutputStream out = Files.newOutputStream(tempPath)) {
                writeCallback.write(out);
            }
            Files.move(tempPath, targetPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(tempPath);
        }
    }

    @FunctionalInterface
    public interface WriteCallback {
        void write(OutputStream out) throws IOException;
    }
}
