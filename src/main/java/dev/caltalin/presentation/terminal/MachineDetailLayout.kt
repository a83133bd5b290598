/*
 * Fixed pixel positions and sizes for the machine detail panel, running from the header and model
 * preview down through status, equipment, capabilities, recipe search and the product list with
 * its scrollbar and progress bar.
 */
package dev.caltalin.presentation.terminal

internal object MachineDetailLayout {
    const val width = 432
    const val height = 320
    const val inset = 16
    const val headerY = 32
    const val modelSize = 80
    const val textX = 112
    const val statusY = 78
    const val locationY = 108
    const val equipmentX = 144
    const val equipmentPitch = 24
    const val equipmentY = 122
    const val capabilitiesY = 150
    const val recipesY = 176
    const val searchY = 198
    const val productsY = 226
    const val productsHeight = 44
    const val searchWidth = 400
    const val scrollbarX = 410
    const val progressX = 354
    const val progressWidth = 62
}
