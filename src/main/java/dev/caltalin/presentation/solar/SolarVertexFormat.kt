/*
 * Builds a vertex layout of position, color and one texture coordinate, then adds two float
 * attributes: a three-component SolarNormal and a one-component SolarPart.
 */
package dev.caltalin.presentation.solar

import com.mojang.blaze3d.vertex.VertexFormat
import com.mojang.blaze3d.vertex.VertexFormatElement

internal object SolarVertexFormat {
    val format: VertexFormat =
        VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR)
            .add("UV0", VertexFormatElement.UV0)
            .add("SolarNormal", vector(3))
            .add("SolarPart", vector(1))
            .build()

    /**
     * Each call registers a new generic float element under the next free id, so the two
     * attributes never share an element.
     */
    private fun vector(size: Int): VertexFormatElement =
        VertexFormatElement.register(VertexFormatElement.findNextId(), 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, size)
}
