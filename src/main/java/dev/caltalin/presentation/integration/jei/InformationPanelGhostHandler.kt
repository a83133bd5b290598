/*
 * Lets JEI drag item stacks onto the information panel screen. Non-empty stacks get one target,
 * covering the screen's drop area. Dropping inserts the stack at the cursor, converted into
 * GUI-scaled coordinates.
 */
package dev.caltalin.presentation.integration.jei

import dev.caltalin.presentation.signage.InformationPanelScreen
import mezz.jei.api.gui.handlers.IGhostIngredientHandler
import mezz.jei.api.ingredients.ITypedIngredient
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.Rect2i
import net.minecraft.world.item.ItemStack

class InformationPanelGhostHandler : IGhostIngredientHandler<InformationPanelScreen> {
    override fun <I : Any> getTargetsTyped(gui: InformationPanelScreen, ingredient: ITypedIngredient<I>, doStart: Boolean): List<IGhostIngredientHandler.Target<I>> {
        // Ingredients that are not item stacks, and empty stacks, get no targets, so JEI offers no
        // drop there.
        val stack = ingredient.ingredient as? ItemStack ?: return emptyList()
        if (stack.isEmpty) return emptyList()
        return listOf(object : IGhostIngredientHandler.Target<I> {
            override fun getArea(): Rect2i = gui.dropArea()
            // The dropped value is ignored; the stack captured when the drag began is inserted
            // instead.
            override fun accept(value: I) {
                val client = Minecraft.getInstance()
                // Convert the raw mouse position to GUI-scaled coordinates
                gui.insertItem(
                    stack,
                    client.mouseHandler.xpos() * client.window.guiScaledWidth / client.window.screenWidth,
                    client.mouseHandler.ypos() * client.window.guiScaledHeight / client.window.screenHeight
                )
            }
        })
    }
    /**
     * No state is kept between drags, so there is nothing to clean up.
     */
    override fun onComplete() = Unit
}
