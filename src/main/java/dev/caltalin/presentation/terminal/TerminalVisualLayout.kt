/*
 * Gathers the fixed positions, sizes and spacings used to lay out the terminal screen's panels
 * into one shared object. Most values are compile-time constants written as sums. A few are built
 * from other constants. resourceHintX is a getter instead of a constant because it depends on the
 * size of a list.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.NexusResourceCategory

internal object TerminalVisualLayout {
    const val scrollbarX = 500 - 12
    const val viewportHeight = 60 + 72
    const val monitorColumnWidth = 128 + 16
    const val monitorColumnPitch = 148 + 16
    const val monitorRowPitch = 62 - 20
    const val monitorActivityY = 66 + 22
    const val deviceIconScale = 2f
    const val deviceTextX = 34 + 22
    const val deviceProductX = 34 + 22 + 22
    const val deviceProductY = 26 + 12
    const val deviceProgressY = 40 + 21
    const val deviceHintY = 53 + 21
    const val sidebarX = 8
    const val sidebarWidth = 108
    const val statusY = 36 + 2
    const val capacityY = 74 + 2
    const val coresY = 102 + 2
    const val hintY = 120 + 2
    const val depositY = 350
    const val pagingY = 4
    const val pageY = 4 + 4
    const val errorY = 276 + 34
    const val pagingWidth = 20
    /**
     * previousX works out to 368, and nextX to 392, so the two 20-wide paging buttons have a gap
     * of 4 between them.
     */
    const val previousX = 344 + 52 - 28
    const val nextX = previousX + 24
    const val pageX = 344
    const val contentTop = 40 + 24
    const val contentWidth = 326 + 190 + 20
    const val resourceWidth = 196 + 140 + 16
    const val detailX = 204 + 32 + 144
    const val detailWidth = 84 + 20
    const val machinePitch = 30
    const val machineSize = 28
    const val serverPreviousX = 510 + 40
    /**
     * serverNextX is 660, which is 110 to the right of serverPreviousX at 550.
     */
    const val serverNextX = serverPreviousX + 110
    const val serverLabelX = 550 + 60
    const val hardwareScrollbarX = 620 + 40
    const val hardwarePitch = 100 + 31
    const val hardwareRowPitch = 40 + 16
    const val hardwareActionY = 230 + 40
    const val hardwareButtonWidth = 48 + 16
    const val hardwareMeterX = 466 + 62
    const val hardwareMeterWidth = 128 + 12
    const val hardwareMeterPitch = 28
    const val machineDetailX = 200 + 40
    const val machineDetailWidth = 200 + 44
    const val deviceActionY = 220 + 44
    const val moduleX = 412
    const val moduleWidth = 64
    const val moduleSlotY = 184
    const val moduleActionY = 228
    const val industrialBodyWidth = 274
    const val meterHeight = 4
    const val navigationY = 64
    const val navigationPitch = 16 + 8
    const val summaryInset = 3 + 1
    const val footerY = 412
    const val searchTextInset = 5 + 1
    const val itemSize = 16
    /**
     * filterX is 8 + 108 + 16 = 132, which places the filters past the 108-wide sidebar that
     * starts at 8, plus a 16 gap.
     */
    const val filterX = 8 + 108 + 16
    /**
     * The number of entries here sets how far resourceHintX is pushed right.
     */
    val resourceCategories = listOf(
        NexusResourceCategory.ITEM,
        NexusResourceCategory.FLUID,
        NexusResourceCategory.CHEMICAL,
        NexusResourceCategory.OTHER,
    )
    const val filterWidth = 56 + 16
    const val filterPitch = 16 + 8
    const val tabWidth = 44 + 12
    /**
     * Each tab advances 60: its 56 width plus a 4 gap.
     */
    const val tabPitch = tabWidth + 4
    const val quantityY = 288 + 36
    const val quantityWidth = 36 + 8
    const val maximumX = 28 + 24 + 4
    const val maximumWidth = 52 + 8
    const val previewWidth = 356 + 64
    const val previewHeight = 236 + 36
    const val graphWidth = 204 + 36
    const val graphPitch = 36 + 4
    const val graphNodeHeight = 24 + 8
    const val graphVisibleRows = 4
    const val graphSummaryX = 128 + 128
    const val graphSummaryWidth = 128 + 20
    const val previewButtonWidth = 104 + 16
    const val previewLines = 12
    /**
     * With four categories this is 132 + 4 * 24 + 4 = 232. It cannot be const because it reads the
     * list's size at runtime.
     */
    val resourceHintX get() = filterX + resourceCategories.size * filterPitch + summaryInset
}
