package dev.caltalin.domain.signage

/** Rich-text attributes of a panel run. */
data class PanelStyle(val color: Int = 0xE8ECEE, val size: Int = 12, val bold: Boolean = false, val italic: Boolean = false, val underline: Boolean = false) {
    init {
        require(color in 0..0xFFFFFF && size in 8..32)
    }
}
