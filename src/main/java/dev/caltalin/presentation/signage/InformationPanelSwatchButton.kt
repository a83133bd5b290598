/*
 * Renders a button whose label is a 10 by 10 rounded square in one fixed color, offset 5 from the
 * button's x and y.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusCanvas
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.MutableComponent

class InformationPanelSwatchButton internal constructor(
    private val color: Int,
    x: Int,
    y: Int,
    message: MutableComponent,
    onPress: () -> Unit,
) : NexusButton(x, y, 20, message, null, onPress) {
    /**
     * Setting the top byte forces full alpha, so 0x3366CC draws as opaque 0xFF3366CC.
     */
    override fun renderLabel(graphics: GuiGraphics) =
        NexusCanvas.rounded(graphics, x.toFloat() + 5f, y.toFloat() + 5f, 10f, 10f, 3f, color or 0xFF000000.toInt())
}
