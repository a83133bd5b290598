/*
 * Fixed pixel geometry for the transfer port screen, where forKind picks the height and inventory
 * and hotbar rows for a port kind.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.resource.TransferPortKind

internal object TransferPortLayout {
    const val width = 500
    const val height = 370
    const val filterX = 153
    const val filterY = 207
    const val filterPitch = 22

    const val inventoryY = 276
    const val hotbarY = 337

    /**
     * Holds only the values that vary by kind, so width and filter coordinates stay shared.
     */
    data class Layout(
        val height: Int,
        val inventoryY: Int,
        val hotbarY: Int,
    )

    // External storage ports use a shorter screen; every other kind uses the default layout.
    fun forKind(kind: TransferPortKind): Layout = if (kind == TransferPortKind.EXTERNAL_STORAGE) {
        /**
         * Each value is 108 less than the default (370 to 262, 276 to 168, 337 to 229), so both
         * rows keep their spacing.
         */
        Layout(height = 262, inventoryY = 168, hotbarY = 229)
    } else {
        Layout(height = height, inventoryY = inventoryY, hotbarY = hotbarY)
    }
}
