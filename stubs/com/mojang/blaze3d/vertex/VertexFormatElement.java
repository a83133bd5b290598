// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexFormatElement: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** One attribute of a vertex: its type and count give its size in bytes. */
public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    private static int next = 6;
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, 0, Type.FLOAT, Usage.UV, 2);

    public static VertexFormatElement register(int id, int index, Type type, Usage usage, int count) {
        next = Math.max(next, id + 1);
        return new VertexFormatElement(id, index, type, usage, count);
    }

    public static int findNextId() {
        return next;
    }

    public int byteSize() {
        return type.size * count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1);

        final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, COLOR, UV, GENERIC
    }
}
