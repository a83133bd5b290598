// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.Resource: only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** A resource of a pack, opened on demand. */
public class Resource {
    private final IoSupplier<InputStream> stream;

    /**
     * Takes no source pack, unlike Minecraft's.
     */
    public Resource(IoSupplier<InputStream> stream) {
        this.stream = stream;
    }

    public InputStream open() throws IOException {
        return stream.get();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    @FunctionalInterface
    public interface IoSupplier<T> {
        T get() throws IOException;
    }
}
