/*
 * Defines one vertex layout for the block presentation code. It holds the stock position, colour
 * and first texture coordinate, followed by six float attributes: five with three components and
 * the last with two. The layout is built once, when the object is first accessed.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.VertexFormat
import com.mojang.blaze3d.vertex.VertexFormatElement

internal object IndustrialVertexFormat {
    val format: VertexFormat = VertexFormat.builder()
        .add("Position", VertexFormatElement.POSITION)
        .add("Color", VertexFormatElement.COLOR)
        .add("UV0", VertexFormatElement.UV0)
        .add("NextPosition", vector())
        .add("EdgeA", vector())
        .add("EdgeB", vector())
        .add("NextEdgeA", vector())
        .add("NextEdgeB", vector())
        .add("NextUV", vector(size = 2))
        .build()

    /**
     * Each call registers a fresh generic float element under the next free element id, so every
     * added attribute gets its own id.
     */
    private fun vector(size: Int = 3): VertexFormatElement =
        VertexFormatElement.register(
            VertexFormatElement.findNextId(),
            0,
            VertexFormatElement.Type.FLOAT,
            VertexFormatElement.Usage.GENERIC,
            size,
        )
}
