/*
 * Each four-point face is rebuilt as a fan of quads around its centre, using the boundary points
 * that AxisAlignedSeams reports for it. Every vertex carries four weights over the face's corners,
 * so corner attributes can be blended later.
 */
package dev.caltalin.presentation.block

/** Splits authored quads into smaller quads that conform to the seams shared with neighbouring faces. */
internal class ConformingQuadMesh(faces: List<List<AxisAlignedSeams.Point>>) {
    data class Vertex(
        val position: AxisAlignedSeams.Point,
        val weights: FloatArray,
    )

    val quads: List<List<List<Vertex>>>

    init {
        /**
         * Any face without exactly four points throws IllegalArgumentException before any mesh is
         * built.
         */
        require(faces.all { it.size == 4 })
        val seams = AxisAlignedSeams(faces)
        quads = faces.map { face ->
            val boundary = seams.boundary(face).map { entry ->
                Vertex(entry.position, FloatArray(4) {
                    // For example, an entry on edge 3 at fraction 0.25 weighs corner 3 by 0.75 and
                    // wraps to weigh corner 0 by 0.25.
                    when (it) {
                        entry.edge -> 1f - entry.fraction
                        (entry.edge + 1) % 4 -> entry.fraction
                        else -> 0f
                    }
                })
            }
            val center = Vertex(
                AxisAlignedSeams.Point(
                    face.sumOf { it.x.toDouble() }.toFloat() / 4f,
                    face.sumOf { it.y.toDouble() }.toFloat() / 4f,
                    face.sumOf { it.z.toDouble() }.toFloat() / 4f,
                ),
                FloatArray(4) { 0.25f },
            )
            // Each boundary vertex gets one quad: itself, the midpoints to its two neighbours, and
            // the centre, so n boundary points give n quads.
            val mids = boundary.indices.map { midpoint(boundary[it], boundary[(it + 1) % boundary.size]) }
            boundary.indices.map { index ->
                listOf(boundary[index], mids[index], center, mids[(index + boundary.size - 1) % boundary.size])
            }
        }
    }

    /**
     * Weights are averaged like positions, which keeps their sum equal to the ends' sum.
     */
    private fun midpoint(a: Vertex, b: Vertex) = Vertex(
        AxisAlignedSeams.Point((a.position.x + b.position.x) / 2f, (a.position.y + b.position.y) / 2f, (a.position.z + b.position.z) / 2f),
        FloatArray(4) { (a.weights[it] + b.weights[it]) / 2f },
    )
}
