/*
 * Pixel positions and sizes for the terminal screen: a 16x6 grid showing 96 entries per page, the
 * inventory slots and the search box.
 */
package dev.caltalin.infrastructure.menu

object TerminalLayout {
    const val width = 688
    const val height = 424
    const val columns = 16
    const val inventoryColumns = 9
    const val rows = 6
    const val pageSize = columns * rows
    const val panelRows = 6

    const val gridX = 132
    const val gridY = 112
    const val gridPitch = 22

    const val inventoryX = 316
    const val inventoryY = 326
    const val inventoryPitch = 19
    /**
     * Three inventory rows plus a 4-pixel gap: 326 + 57 + 4 = 387.
     */
    const val hotbarY = inventoryY + 3 * inventoryPitch + 4
    const val searchY = 64
    const val searchWidth = 432
    const val maxQueryLength = 64
}
