/*
 * Fixed pixel sizes and offsets for the machine configuration screen: panel size, row spacing and
 * value column.
 */
package dev.caltalin.presentation.terminal

internal object MachineConfigurationLayout {
    const val width = 400
    const val height = 286
    const val contentY = 40
    const val rowHeight = 24
    const val valueX = 224
    const val valueWidth = 160
    const val backWidth = 96
}
