// Pending placeholder for src/main/java/dev/caltalin/presentation/creature/CreatureScreen.kt (issue 14): only what CaltaLinClient reaches; removed when the real file joins the build.
package dev.caltalin.presentation.creature

import dev.caltalin.infrastructure.creature.CreatureMenu
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class CreatureScreen(menu: CreatureMenu, inventory: Inventory, title: Component) : AbstractContainerScreen<CreatureMenu>(menu, inventory, title) {
    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) = Unit
}
