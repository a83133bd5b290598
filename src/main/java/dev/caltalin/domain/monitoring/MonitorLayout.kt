/*
 * Describes a grid of at most 6×6 cells holding non-overlapping tiles and checks it on
 * construction, so an invalid layout throws. Resizing drops the tiles that no longer fit.
 * Replacing a tile checks it first and returns null instead of throwing.
 */
package dev.caltalin.domain.monitoring

data class MonitorLayout(val width: Int, val height: Int, val tiles: List<MonitorTile>) {
    init {
        require(width in 1..6 && height in 1..6 && tiles.size <= 36)
        require(tiles.all {
            it.width in 1..6 && it.height in 1..6 && it.x >= 0 && it.y >= 0
                && it.x + it.width <= width && it.y + it.height <= height
        })
        // Each tile is compared only with the tiles after it, so every pair is tested once.
        require(tiles.withIndex().all { (i, t) -> tiles.drop(i + 1).none(t::overlaps) })
    }

    companion object {
        fun initial(): MonitorLayout = MonitorLayout(1, 1, listOf(MonitorTile(MonitorWidget.ENERGY, 0, 0)))
    }

    fun resized(width: Int, height: Int): MonitorLayout = MonitorLayout(width, height,
        tiles.filter { it.x + it.width <= width && it.y + it.height <= height })

    fun replacing(index: Int, tile: MonitorTile): MonitorLayout? {
        if (index !in tiles.indices || tile.width !in 1..6 || tile.height !in 1..6
            || tile.x < 0 || tile.y < 0 || tile.x + tile.width > width || tile.y + tile.height > height
            || tiles.withIndex().any { (i, t) -> i != index && tile.overlaps(t) }) return null
        return copy(tiles = tiles.mapIndexed { i, t -> if (i == index) tile else t })
    }
}
