/*
 * Adapts the panel screen's item context handler into a function of item index and mouse position.
 */
package dev.caltalin.presentation.signage

internal class InformationPanelItemContext(private val receiver: InformationPanelScreen) : (Int, Int, Int) -> Unit {
    override fun invoke(index: Int, mouseX: Int, mouseY: Int) {
        receiver.itemContext(index, mouseX, mouseY)
    }
}
