package dev.caltalin.presentation.terminal

/**
 * How the browsing pages see the terminal's single search field: they read it to filter and
 * write it to change it.
 */
object SearchOverlayBridge {
    var read: (() -> String)? = null
    var write: ((String) -> Unit)? = null

    /** True when both accessors are set. */
    val available: Boolean
        get() = read != null && write != null
}
