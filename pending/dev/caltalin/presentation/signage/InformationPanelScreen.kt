// Pending placeholder for src/main/java/dev/caltalin/presentation/signage/InformationPanelScreen.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.signage

import dev.caltalin.infrastructure.signage.InformationPanelMenu
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class InformationPanelScreen(menu: InformationPanelMenu, inventory: Inventory, title: Component) : AbstractContainerScreen<InformationPanelMenu>(menu, inventory, title) {
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) = Unit
}
