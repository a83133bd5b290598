// Pending placeholder for src/main/java/dev/caltalin/presentation/integration/jei/InformationPanelGhostHandler.kt: it calls InformationPanelScreen.dropArea/insertItem, which the issue-14 screen brings; removed when that screen joins the build.
package dev.caltalin.presentation.integration.jei

import dev.caltalin.presentation.signage.InformationPanelScreen
import mezz.jei.api.gui.handlers.IGhostIngredientHandler
import mezz.jei.api.ingredients.ITypedIngredient

class InformationPanelGhostHandler : IGhostIngredientHandler<InformationPanelScreen> {
    override fun <I : Any> getTargetsTyped(gui: InformationPanelScreen, ingredient: ITypedIngredient<I>, doStart: Boolean): List<IGhostIngredientHandler.Target<I>> = emptyList()
    override fun onComplete() = Unit
}
