/*
 * Reads small industrial mesh JSON documents and checks their frame keys, tile coordinates and
 * wireless variant, and that frames of uneven size are refused.
 */
package dev.caltalin.presentation.block

import java.io.StringReader
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class IndustrialMeshTest {
    /**
     * Builds a 16 by 16 quad in the plane at height y, so the height tells faces apart.
     */
    private fun face(y: Int, color: Int = 1) = """{"p": [[0, $y, 0], [0, $y, 16], [16, $y, 16], [16, $y, 0]], "c": $color, "e": false}"""

    /**
     * The static and idle faces sit at heights 0 and 1, and the wireless ones at 0 and 2.
     */
    private fun mesh(vararg frames: String) = """{"period": 20, "static": [${face(0)}], "idle": [${face(1)}], "wirelessStatic": [${face(0)}],
        "wirelessIdle": [${face(2)}], "frames": [${frames.joinToString()}]}"""

    @Test
    fun `faces get tile coordinates from the material scale, and a frame repeated with its successor shares the first one's key`() {
        val read = IndustrialMesh.read(StringReader(mesh("[${face(4)}]", "[${face(5)}]", "[${face(4)}]", "[${face(5)}]")), 16f)
        assertEquals(20, read.period)
        // Frames 4, 5, 4, 5 get keys 0, 1, 0, 1, because a repeated frame reuses the key of its
        // first copy.
        assertContentEquals(intArrayOf(0, 1, 0, 1), read.frameKeys)
        // A 16-unit face spans one tile of the material.
        assertEquals(listOf(0f to 0f, 0f to -1f, 1f to -1f, 1f to 0f), read.fixed.single().uv.map { it[0] to it[1] })
        // The wireless idle face is the one at height 2.
        assertEquals(2f, read.wirelessVariant().idle.single().points[0][1])
    }

    @Test
    fun `frames of different face counts are refused`() {
        assertFailsWith<IllegalArgumentException> { IndustrialMesh.read(StringReader(mesh("[${face(4)}, ${face(5)}]", "[${face(4)}]")), 16f) }
    }
}
