/*
 * Holds a vertical ink span in which bottom <= top means empty, and union then returns the other
 * span unchanged.
 */
package dev.caltalin.presentation.theme

internal data class TextInkBounds(val top: Float, val bottom: Float) {
    val empty get() = bottom <= top

    fun union(other: TextInkBounds) = when {
        empty -> other
        other.empty -> this
        else -> TextInkBounds(minOf(top, other.top), maxOf(bottom, other.bottom))
    }

    /**
     * Gives the origin that centres the ink: top 2, bottom 8, scale 1, center 10 gives 5.
     */
    fun origin(center: Float, scale: Float) = center - (top + bottom) * scale / 2f

    companion object {
        val EMPTY = TextInkBounds(0f, 0f)
    }
}
