package dev.caltalin.infrastructure.menu

/** 19 px cells keep a 3 px gap between adjacent 16 px item faces. */
object PlayerInventoryLayout {
    const val columns = 9
    const val slotSize = 18
    const val gap = 1
    const val pitch = slotSize + gap
    const val width = columns * slotSize + (columns - 1) * gap

    fun centeredX(left: Int, width: Int) = left + (width - PlayerInventoryLayout.width) / 2 + 1
}
