/*
 * Finds vertices from any of the given faces that lie inside a face's axis-aligned edges, so the
 * edge can be split at those points. The constructor files every distinct vertex under three
 * lines, one per axis, keyed by its other two coordinates divided by Tolerance and rounded.
 * boundary then walks a face's edges and, for an edge along one axis, returns the points from that
 * edge's line lying strictly between its ends.
 */
package dev.caltalin.presentation.block

import kotlin.math.abs
import kotlin.math.roundToLong

internal class AxisAlignedSeams(
    faces: List<List<Point>>,
) {
    data class Point(
        val x: Float,
        val y: Float,
        val z: Float,
    ) {
        operator fun get(axis: Int): Float = when (axis) {
            0 -> x
            1 -> y
            else -> z
        }
    }

    data class EdgePoint(
        val edge: Int,
        val fraction: Float,
        val position: Point,
    )

    private data class Line(
        val axis: Int,
        val first: Long,
        val second: Long,
    )

    private val lines: Map<Line, List<Point>>

    init {
        val byLine = mutableMapOf<Line, MutableList<Point>>()
        faces.flatten().distinct().forEach { point ->
            repeat(3) { axis ->
                byLine.getOrPut(line(point, axis)) { mutableListOf() }.add(point)
            }
        }
        lines = byLine.mapValues { (line, values) ->
            values.distinctBy { (it.get(line.axis) / Tolerance).roundToLong() }
                .sortedBy { it.get(line.axis) }
        }
    }

    fun boundary(face: List<Point>): List<EdgePoint> = buildList {
        face.indices.forEach { edge ->
            val start = face[edge]
            val end = face[(edge + 1) % face.size]
            // Only each edge's start is emitted; its end is emitted as the next edge's start, with
            // the modulo wrapping the last edge to the first vertex.
            add(EdgePoint(edge, 0f, start))
            // Only edges running along exactly one axis can be split by seam points.
            val axis = (0..2).singleOrNull { index ->
                abs(end.get(index) - start.get(index)) > Tolerance
            } ?: return@forEach
            val delta = end.get(axis) - start.get(axis)
            val splits = lines[line(start, axis)].orEmpty().mapNotNull { point ->
                val fraction = (point.get(axis) - start.get(axis)) / delta
                // Fraction is measured from start, so a point at x=1 on an edge from x=0 to x=2
                // gives 0.5; endpoints and points beyond either end are dropped.
                if (fraction > Tolerance && fraction < 1f - Tolerance) {
                    EdgePoint(edge, fraction, point)
                } else {
                    null
                }
            }.sortedBy(EdgePoint::fraction)
            addAll(splits)
        }
    }

    private fun line(point: Point, axis: Int): Line = Line(
        axis = axis,
        first = (point.get((axis + 1) % 3) / Tolerance).roundToLong(),
        second = (point.get((axis + 2) % 3) / Tolerance).roundToLong(),
    )

    companion object {
        private const val Tolerance = 1.0e-6f
    }
}
