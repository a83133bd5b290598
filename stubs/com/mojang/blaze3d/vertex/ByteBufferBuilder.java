// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.ByteBufferBuilder: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Native vertex memory in Minecraft; nothing is allocated here. */
public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
