// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexFormat: only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named vertex attributes; the vertex size is the sum of their sizes. */
public class VertexFormat {
    private final Map<String, VertexFormatElement> elements;

    VertexFormat(Map<String, VertexFormatElement> elements) {
        this.elements = elements;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getVertexSize() {
        return elements.values().stream().mapToInt(VertexFormatElement::byteSize).sum();
    }

    public static class Builder {
        private final Map<String, VertexFormatElement> elements = new LinkedHashMap<>();

        public Builder add(String name, VertexFormatElement element) {
            elements.put(name, element);
            return this;
        }

        public VertexFormat build() {
            // Map.copyOf drops the order the attributes were added in, but only the sum of their
            // sizes is read here; Minecraft keeps that order and places each attribute at an
            // offset that follows it.
            return new VertexFormat(Map.copyOf(elements));
        }
    }

    public enum Mode {
        QUADS
    }

    public enum IndexType {
        SHORT(0x1403), INT(0x1405);

        public final int asGLType;

        IndexType(int asGLType) {
            this.asGLType = asGLType;
        }

        public static IndexType least(int vertices) {
            return (vertices & 0xFFFF0000) != 0 ? INT : SHORT;
        }
    }
}
