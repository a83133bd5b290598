/*
 * Four side flags; resizing reports whether any of them is set.
 */
package dev.caltalin.presentation.monitoring

data class MonitorEdges(val left: Boolean = false, val right: Boolean = false, val top: Boolean = false, val bottom: Boolean = false) {
    val resizing: Boolean get() = left || right || top || bottom
}
