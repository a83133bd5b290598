package dev.caltalin.presentation.block

import kotlin.test.Test
import kotlin.test.assertEquals

class ConformingQuadMeshTest {
    private fun quad(vararg xy: Pair<Float, Float>) = xy.map { (x, y) -> AxisAlignedSeams.Point(x, y, 0f) }

    @Test
    fun `a face is split where a neighbour's corner lies on its edge, the new vertex weighted between the edge's ends`() {
        // A 2x1 face with a 1x1 face on the left half of its top edge: the corner at (1, 1) splits that edge.
        val wide = quad(0f to 0f, 2f to 0f, 2f to 1f, 0f to 1f)
        val small = quad(0f to 1f, 1f to 1f, 1f to 2f, 0f to 2f)
        // The first result is the split wide face, and the second is the small face.
        val (split, kept) = ConformingQuadMesh(listOf(wide, small)).quads
        // With the seam added, the wide face has five boundary points, fanned into five sub-quads.
        assertEquals(5, split.size)
        assertEquals(4, kept.size)
        val seam = split.flatten().first { it.position == AxisAlignedSeams.Point(1f, 1f, 0f) }
        // The seam lies halfway between the wide face's corners (2, 1) and (0, 1), so those two
        // corners get 0.5 each.
        assertEquals(listOf(0f, 0f, 0.5f, 0.5f), seam.weights.toList())
        // Every sub-quad shares the face's centre, so none overlaps another.
        split.forEach { assertEquals(AxisAlignedSeams.Point(1f, 0.5f, 0f), it[2].position) }
    }
}
