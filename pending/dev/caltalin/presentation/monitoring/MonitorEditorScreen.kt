// Pending placeholder for src/main/java/dev/caltalin/presentation/monitoring/MonitorEditorScreen.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.monitoring

import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class MonitorEditorScreen(menu: MonitorEditorMenu, inventory: Inventory, title: Component) : AbstractContainerScreen<MonitorEditorMenu>(menu, inventory, title) {
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) = Unit
}
