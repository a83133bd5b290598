/*
 * Packs a list of faces into one static vertex buffer drawn as quads, optionally paired index by
 * index with the next animation frame's faces. Each vertex carries its own position, colour,
 * emissive flag, UV and edge vectors, plus the target face's position, edges and UV, so a shader
 * can blend between frames. Vertices are written straight into native memory at a moving address
 * and uploaded once.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.MeshData
import com.mojang.blaze3d.vertex.VertexBuffer
import com.mojang.blaze3d.vertex.VertexFormat
import org.lwjgl.system.MemoryUtil

class IndustrialGpuMesh(val buffer: VertexBuffer, val bytes: Int) : AutoCloseable {
    override fun close() = buffer.close()

    companion object {
        fun upload(
            faces: List<IndustrialFace>,
            next: List<IndustrialFace>?,
        ): IndustrialGpuMesh {
            // A quad takes 4 vertices. Other polygons are fanned into n-2 triangles, each padded
            // to a quad, e.g. 5 points give 3 triangles and 12 vertices.
            val vertices = faces.sumOf {
                if (!it.visible) 0 else if (it.points.size == 4) 4 else (it.points.size - 2) * 4
            }
            val format = IndustrialVertexFormat.format
            // multiplyExact throws ArithmeticException instead of wrapping on overflow. The writes
            // below must fill exactly this reserved size.
            val bytes = Math.multiplyExact(vertices, format.vertexSize)
            return ByteBufferBuilder(bytes).use { storage ->
                var address = storage.reserve(bytes)

                fun scalar(value: Float) {
                    MemoryUtil.memPutFloat(address, value)
                    address += 4
                }

                fun vector(point: FloatArray) = point.forEach(::scalar)
                fun edge(face: IndustrialFace, i: Int) {
                    // Flat faces use fixed edge vectors instead of differences from point 0.
                    if (face.flat) vector(if (i == 1) floatArrayOf(1f, 0f, 0f) else floatArrayOf(0f, 0f, -1f))
                    else for (axis in 0..2) scalar(face.points[i][axis] - face.points[0][axis])
                }

                fun vertex(face: IndustrialFace, target: IndustrialFace, i: Int) {
                    vector(face.points[i])
                    MemoryUtil.memPutByte(address++, (face.color shr 16).toByte())
                    MemoryUtil.memPutByte(address++, (face.color shr 8).toByte())
                    MemoryUtil.memPutByte(address++, face.color.toByte())
                    // The fourth colour byte holds the emissive flag, not alpha.
                    MemoryUtil.memPutByte(address++, if (face.emissive) 0xff.toByte() else 0.toByte())

                    vector(face.uv[i])
                    vector(target.points[i])
                    edge(face, 1)
                    edge(face, 2)
                    edge(target, 1)
                    edge(target, 2)
                    vector(target.uv[i])
                }
                for ((index, face) in faces.withIndex()) {
                    if (!face.visible) continue
                    // Without a next frame, each face is its own target, so blending changes
                    // nothing.
                    val target = next?.get(index) ?: face
                    if (face.points.size == 4) repeat(4) { vertex(face, target, it) }
                    else repeat(face.points.lastIndex - 1) { triangle ->
                        vertex(face, target, 0)
                        vertex(face, target, triangle + 1)
                        vertex(face, target, triangle + 2)
                        // Repeating the last vertex turns each fan triangle into a degenerate
                        // quad.
                        vertex(face, target, triangle + 2)
                    }
                }
                val data = MeshData(
                    requireNotNull(storage.build()), MeshData.DrawState(
                        format,
                        vertices,
                        (vertices / 4) * 6,
                        VertexFormat.Mode.QUADS,
                        VertexFormat.IndexType.least(vertices)
                    )
                )
                val buffer = VertexBuffer(VertexBuffer.Usage.STATIC)
                try {
                    buffer.bind()
                    buffer.upload(data)
                    IndustrialGpuMesh(buffer, bytes)
                } catch (error: Throwable) {
                    buffer.close()
                    throw error
                } finally {
                    VertexBuffer.unbind()
                }
            }
        }
    }
}
