/*
 * Turns the corners of a flat surface into tiled texture coordinates. A U/V frame is built on the
 * reference surface and re-expressed relative to that surface's first edge. It is then rebuilt on
 * the first edge of the projected points, so the pattern follows the points when they are the
 * reference moved or turned. Each resulting pair is divided by the tile size, and when the points
 * are their own reference both frames coincide.
 */
package dev.caltalin.presentation.block

import kotlin.math.abs
import kotlin.math.sqrt

internal object MaterialCoordinates {
    fun project(points: Array<FloatArray>, tileSize: Float, reference: Array<FloatArray> = points): Array<FloatArray> {
        // Only the first three points of each array set the plane and the edge; a collinear or
        // repeated triple fails later in unit.
        require(points.size == reference.size && points.size >= 3 && tileSize.isFinite() && tileSize > 0.0f)
        val referenceNormal = normal(reference)
        // The seed is the axis least aligned with the normal, and removing its normal component
        // leaves a vector in the plane. For points (0,0,0), (1,0,0), (0,1,0) the normal is
        // (0,0,1), the seed is 0, U is (1,0,0) and V is (0,1,0); with tile size 0.5 the point
        // (1,0,0) maps to (2,0).
        val seed = (0..2).minBy { abs(referenceNormal[it]) }
        val seedAxis = FloatArray(3) { axis -> (if (axis == seed) 1.0f else 0.0f) - referenceNormal[axis] * referenceNormal[seed] }
        val referenceU = unit(seedAxis)
        val referenceV = cross(referenceNormal, referenceU)
        val referenceEdge = unit(subtract(reference[1], reference[0]))
        val referenceAcross = cross(referenceNormal, referenceEdge)
        val edge = unit(subtract(points[1], points[0]))
        val across = cross(normal(points), edge)
        val u = projectRotate(referenceEdge, referenceAcross, edge, across, referenceU)
        val v = projectRotate(referenceEdge, referenceAcross, edge, across, referenceV)
        // These offsets make the coordinates depend on where the reference sits in space, not only
        // on the shape of the points.
        val originU = dot(reference[0], referenceU)
        val originV = dot(reference[0], referenceV)
        return points.map { point ->
            val relative = subtract(point, points[0])
            floatArrayOf((originU + dot(relative, u)) / tileSize, (originV + dot(relative, v)) / tileSize)
        }.toTypedArray()
    }

    private fun normal(points: Array<FloatArray>): FloatArray = unit(cross(subtract(points[1], points[0]), subtract(points[2], points[0])))

    private fun subtract(a: FloatArray, b: FloatArray): FloatArray = FloatArray(3) { axis -> a[axis] - b[axis] }

    private fun dot(a: FloatArray, b: FloatArray): Float = a.indices.sumOf { axis -> a[axis].toDouble() * b[axis].toDouble() }.toFloat()

    private fun cross(a: FloatArray, b: FloatArray): FloatArray = floatArrayOf(
        a[1] * b[2] - a[2] * b[1],
        a[2] * b[0] - a[0] * b[2],
        a[0] * b[1] - a[1] * b[0],
    )

    private fun unit(value: FloatArray): FloatArray {
        val length = sqrt(dot(value, value))
        require(length.isFinite() && length > 0.0f) { "Degenerate material surface" }
        return FloatArray(3) { axis -> value[axis] / length }
    }

    private fun projectRotate(
        referenceEdge: FloatArray,
        referenceAcross: FloatArray,
        edge: FloatArray,
        across: FloatArray,
        axis: FloatArray,
    ): FloatArray {
        // The axis lies in the reference plane, so its components along the reference edge and
        // across directions describe it fully.
        val a = dot(referenceEdge, axis)
        val b = dot(referenceAcross, axis)
        return FloatArray(3) { index -> edge[index] * a + across[index] * b }
    }
}
