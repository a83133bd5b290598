// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.ByteBufferBuilder: only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import org.lwjgl.system.MemoryUtil;

/** Native vertex memory, as in Minecraft: reserve hands out addresses to write at, build the bytes written. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private int used;

    public ByteBufferBuilder(int capacity) {
        buffer = MemoryUtil.memAlloc(Math.max(capacity, 1));
    }

    public long reserve(int bytes) {
        if (used + bytes > buffer.capacity()) buffer = MemoryUtil.memRealloc(buffer, Math.max(buffer.capacity() * 2, used + bytes));
        long address = MemoryUtil.memAddress(buffer) + used;
        used += bytes;
        return address;
    }

    public Result build() {
        if (used == 0) return null;
        Result result = new Result(MemoryUtil.memSlice(buffer, 0, used));
        used = 0;
        return result;
    }

    @Override
    public void close() {
        if (buffer != null) MemoryUtil.memFree(buffer);
        buffer = null;
    }

    public static class Result implements AutoCloseable {
        private final ByteBuffer bytes;

        Result(ByteBuffer bytes) {
            this.bytes = bytes;
        }

        @Override
        public void close() {
        }
    }
}
