/*
 * Holds one mesh face and computes its normal when it is constructed, so a degenerate face that is
 * not flat fails at creation.
 */
package dev.caltalin.presentation.block

import kotlin.math.sqrt

data class IndustrialFace(
    val points: Array<FloatArray>,
    val color: Int,
    val emissive: Boolean,
    val uv: Array<FloatArray>,
    val visible: Boolean = true,
    val flat: Boolean = false,
) {
    /**
     * Flat faces skip the computation and always point along +Y.
     */
    val normal: FloatArray = if (flat) floatArrayOf(0f, 1f, 0f) else normal(points)

    companion object {
        /** Unit normal of the plane through the first three points; rejects degenerate faces. */
        fun normal(points: Array<FloatArray>): FloatArray {
            val a = FloatArray(3) { points[1][it] - points[0][it] }
            val b = FloatArray(3) { points[2][it] - points[0][it] }
            // Cross product of the two edges from point 0, so reversing the point order flips the
            // normal.
            val n = floatArrayOf(
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0],
            )
            val length = sqrt(n.sumOf { it * it.toDouble() }.toFloat())
            // Zero length means the first three points are collinear or coincide.
            require(length > 0f && length.isFinite()) { "Degenerate industrial mesh face" }
            return FloatArray(3) { n[it] / length }
        }
    }
}
