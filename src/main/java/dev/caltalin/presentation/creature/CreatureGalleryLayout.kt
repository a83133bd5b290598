/*
 * Fixed pixel geometry for the creature gallery screen. x and y map a card index to a slot in a
 * six-column grid. For example, index 7 is column 1, row 1, which gives (100, 194).
 */
package dev.caltalin.presentation.creature

object CreatureGalleryLayout {
    const val width = 540
    const val height = 360
    const val inset = 16
    const val searchY = 50
    const val controlsY = 82
    const val galleryY = 116
    const val columns = 6
    const val rows = 3
    const val cardWidth = 78
    const val cardHeight = 72
    const val columnPitch = 84
    const val rowPitch = 78
    /**
     * 78 × 2 + 72 = 228: two row pitches plus the last card's height.
     */
    const val galleryHeight = rowPitch * (rows - 1) + cardHeight
    const val toolbarWidth = width - inset * 2

    fun x(index: Int) = inset + index % columns * columnPitch
    fun y(index: Int) = galleryY + index / columns * rowPitch
}
