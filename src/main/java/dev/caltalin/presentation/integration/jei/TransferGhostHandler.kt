/*
 * Turns a JEI drag into Transfer Port slot targets: the screen converts the dragged ingredient to
 * a key and lists slot areas, and each target writes that key as its slot's filter.
 */
package dev.caltalin.presentation.integration.jei

import dev.caltalin.presentation.terminal.TransferPortScreen
import mezz.jei.api.gui.handlers.IGhostIngredientHandler
import mezz.jei.api.ingredients.ITypedIngredient
import net.minecraft.client.renderer.Rect2i

/** Drop any resource from JEI onto a Transfer Port slot to filter that slot. */
class TransferGhostHandler : IGhostIngredientHandler<TransferPortScreen> {

    override fun <I : Any> getTargetsTyped(
        gui: TransferPortScreen,
        ingredient: ITypedIngredient<I>,
        doStart: Boolean,
    ): List<IGhostIngredientHandler.Target<I>> {
        // The key is computed once from the dragged ingredient, so accept ignores its argument,
        // and an ingredient the screen cannot convert yields no drop targets.
        val key = gui.ingredientKey(ingredient.ingredient) ?: return emptyList()
        return gui.targets().map { (slotIndex, area) ->
            object : IGhostIngredientHandler.Target<I> {
                override fun getArea(): Rect2i = area
                override fun accept(value: I) = gui.setResourceFilter(slotIndex, key)
            }
        }
    }

    override fun onComplete() = Unit
}
