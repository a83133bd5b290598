/*
 * Packs square regions left to right along rows of a square area, opening a new row below the
 * tallest region once a row overflows.
 */
package dev.caltalin.presentation.icon

/** Shelf allocator with guarded, non-bleeding regions. */
class IconAtlasLayout(private val side: Int) {
    data class Region(val x: Int, val y: Int, val size: Int)

    private var x = 0
    private var y = 0
    private var rowHeight = 0

    fun reserve(size: Int): Region? {
        require(size > 0)
        val padded = size + 4 // two transparent pixels on every edge
        if (padded > side) return null
        // With side 1024, a 16-pixel request (padded to 20) at x 1010 wraps, since 1030 exceeds
        // 1024.
        val wrap = x + padded > side
        val originX = if (wrap) 0 else x
        val originY = if (wrap) y + rowHeight else y
        if (originY + padded > side) return null
        x = originX + padded
        y = originY
        rowHeight = if (wrap) padded else maxOf(rowHeight, padded)
        return Region(originX + 2, originY + 2, size)
    }
}
