// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.MultiBufferSource: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(com.mojang.blaze3d.vertex.ByteBufferBuilder builder) {
        return new BufferSource();
    }

    /** Buffers that are drawn on endBatch; here the vertices are counted by render type and the text drawn kept. */
    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> vertices = new LinkedHashMap<>();
        private final List<String> text = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            String name = type.toString();
            vertices.putIfAbsent(name, 0);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices.merge(name, 1, Integer::sum);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setUv1(int u, int v) {
                    return this;
                }

                @Override
                public VertexConsumer setUv2(int u, int v) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    return this;
                }
            };
        }

        public void endBatch() {
        }

        /** Kept by Font.drawInBatch. */
        public void text(String line) {
            text.add(line);
        }

        /** For the host: the vertices by render type and the text drawn into this source. */
        public Map<String, Integer> vertices() {
            return vertices;
        }

        public List<String> text() {
            return text;
        }
    }
}
