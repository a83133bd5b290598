/*
 * Turns a pointer drag into a proposed tile, computed each time from the tile and pointer position
 * fixed at construction rather than from the previous proposal.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.domain.monitoring.MonitorTile
import kotlin.math.roundToInt

/**
 * Converts pointer movement into rectangle moves/resizes and returns a proposal.
 */
class MonitorEditGesture(private val original: MonitorTile, private val column: Double, private val row: Double, val edges: MonitorEdges) {
    fun moved(column: Double, row: Double): MonitorTile {
        val dx = (column - this.column).roundToInt()
        val dy = (row - this.row).roundToInt()
        if (!edges.resizing) return original.copy(x = original.x + dx, y = original.y + dy)
        val x = original.x + if (edges.left) dx else 0
        val y = original.y + if (edges.top) dy else 0
        // A left-edge drag shrinks width by what x gains, so the right edge stays put: x 4, width
        // 10 and dx 2 give x 6 and width 8.
        val width = original.width + if (edges.right) dx else if (edges.left) -dx else 0
        val height = original.height + if (edges.bottom) dy else if (edges.top) -dy else 0
        return original.copy(x = x, y = y, width = width, height = height)
    }
}
