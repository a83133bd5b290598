/*
 * Holds fixed integer layout constants: overall size, insets, and positions and widths for the
 * input, minus and plus controls, strategy row, titles and notice.
 */
package dev.caltalin.presentation.terminal

internal object CraftQuantityLayout {
    const val width = 416
    const val height = 214
    const val inset = 12
    const val inputX = 164
    const val inputY = 63
    const val inputWidth = 88
    /**
     * The minus control spans 130 to 154, ten before the input at 164; the input ends at 252, ten
     * before the plus control at 262.
     */
    const val minusX = 130
    const val plusX = 262
    const val adjustmentY = 58
    const val adjustmentWidth = 24
    const val footerInset = 32
    const val backWidth = 100
    const val previewWidth = 148
    const val productTextX = 40
    const val titleY = 40
    const val strategyTitleY = 94
    const val strategyY = 108
    const val strategyWidth = 128
    const val strategyGap = 4
    const val noticeY = 146
}
