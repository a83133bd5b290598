/*
 * Places a widget as a rectangle of grid cells that is square unless a height is given; overlap
 * and containment treat the right and bottom edges as exclusive.
 */
package dev.caltalin.domain.monitoring

data class MonitorTile(val kind: MonitorWidget, val x: Int, val y: Int, val width: Int = 1, val height: Int = width) {
    fun overlaps(other: MonitorTile): Boolean =
        x < other.x + other.width && x + width > other.x &&
            y < other.y + other.height && y + height > other.y
    fun contains(column: Int, row: Int): Boolean = column in x until x + width && row in y until y + height
}
