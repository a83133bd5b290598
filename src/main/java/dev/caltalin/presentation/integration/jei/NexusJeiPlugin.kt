/*
 * Shows the industrial machine recipes in JEI, with one recipe category per machine. One map from
 * machine id to recipe type is built at construction, and the category, recipe and catalyst
 * registrations all walk it, so each machine's category, recipes and block share one type. When
 * the JEI runtime appears, its ingredient filter text is wired into SearchOverlayBridge as read
 * and write closures, and both are cleared when the runtime goes away. Ghost-ingredient drag
 * handlers are attached to the information panel and transfer port screens.
 */
package dev.caltalin.presentation.integration.jei

import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.presentation.signage.InformationPanelScreen
import dev.caltalin.presentation.terminal.SearchOverlayBridge
import dev.caltalin.presentation.terminal.TransferPortScreen
import mezz.jei.api.IModPlugin
import mezz.jei.api.JeiPlugin
import mezz.jei.api.recipe.RecipeType
import mezz.jei.api.registration.IGuiHandlerRegistration
import mezz.jei.api.registration.IRecipeCatalystRegistration
import mezz.jei.api.registration.IRecipeCategoryRegistration
import mezz.jei.api.registration.IRecipeRegistration
import mezz.jei.api.runtime.IJeiRuntime
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

@JeiPlugin
class NexusJeiPlugin : IModPlugin {

    /**
     * Keys are machine ids, and each type's path is that same id under the nexus_storage
     * namespace.
     */
    private val types = NexusIndustry.machines.associate {
        it.id to RecipeType.create("nexus_storage", it.id, IndustrialDisplayRecipe::class.java)
    }

    override fun onRuntimeAvailable(jeiRuntime: IJeiRuntime) {
        SearchOverlayBridge.read = { jeiRuntime.ingredientFilter.filterText }
        SearchOverlayBridge.write = { jeiRuntime.ingredientFilter.setFilterText(it) }
    }

    override fun onRuntimeUnavailable() {
        SearchOverlayBridge.read = null
        SearchOverlayBridge.write = null
    }

    override fun getPluginUid(): ResourceLocation = ResourceLocation.fromNamespaceAndPath("nexus_storage", "industry")

    override fun registerGuiHandlers(registration: IGuiHandlerRegistration) {
        registration.addGhostIngredientHandler(InformationPanelScreen::class.java, InformationPanelGhostHandler())
        registration.addGhostIngredientHandler(TransferPortScreen::class.java, TransferGhostHandler())
    }

    override fun registerCategories(registration: IRecipeCategoryRegistration) {
        for ((machine, type) in types) {
            registration.addRecipeCategories(IndustrialRecipeCategory(machine, type, registration.jeiHelpers.guiHelper))
        }
    }

    override fun registerRecipes(registration: IRecipeRegistration) {
        // Without a loaded client level nothing is registered, because recipes are read from that
        // level's recipe manager.
        val level = Minecraft.getInstance().level ?: return
        val all = level.recipeManager.getAllRecipesFor(NexusRecipes.industrialType.get())
        for ((machine, type) in types) {
            registration.addRecipes(
                type,
                all.filter { (it.value() as IndustrialRecipe).machine == machine }
                    .sortedBy { it.id().toString() }
                    .map { IndustrialDisplayRecipe(it.id(), it.value() as IndustrialRecipe) },
            )
        }
    }

    override fun registerRecipeCatalysts(registration: IRecipeCatalystRegistration) {
        for ((machine, type) in types) {
            // getValue throws NoSuchElementException if a machine has no entry in
            // NexusBlocks.industrial.
            registration.addRecipeCatalysts(type, NexusBlocks.industrial.getValue(machine).get())
        }
    }
}
