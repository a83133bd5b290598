/*
 * Registers EMI categories and recipes for each industrial machine. One category is built per
 * entry of the machine-to-block map, with the block's item as both icon and workstation. Each
 * industrial recipe is then routed to the category of its machine. Finally, other EMI recipes that
 * share those ids are removed, so that only these versions remain.
 */
package dev.caltalin.presentation.integration.emi

import dev.emi.emi.api.EmiEntrypoint
import dev.emi.emi.api.EmiPlugin
import dev.emi.emi.api.EmiRegistry
import dev.emi.emi.api.recipe.EmiRecipeCategory
import dev.emi.emi.api.stack.EmiStack
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusRecipes
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

@EmiEntrypoint
class NexusEmiPlugin : EmiPlugin {
    override fun register(registry: EmiRegistry) {
        val recipes = registry.getRecipeManager().getAllRecipesFor(NexusRecipes.industrialType.get())
        // Maps each machine key to its category, id nexus_storage:<machine>, which the recipe loop
        // below looks up by machine.
        val categories = NexusBlocks.industrial.mapValues { (machine, block) ->
            val stack = ItemStack(block.get())
            object : EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("nexus_storage", machine), EmiStack.of(stack)) {
                override fun getName(): Component = stack.hoverName
            }.also { category -> registry.addCategory(category); registry.addWorkstation(category, EmiStack.of(stack)) }
        }
        // Sorting by id string adds recipes in a fixed order whatever order the recipe manager
        // gives; a recipe whose machine has no category is skipped silently.
        recipes.sortedBy { it.id().toString() }.forEach { holder -> categories[holder.value().machine]?.let { registry.addRecipe(IndustrialEmiRecipe(it, holder.id(), holder.value())) } }
        // A hash set keeps the id check in the removal predicate constant-time per recipe.
        val ids = recipes.map { it.id() }.toHashSet()
        // Drop any other EMI recipe that shares an id with an industrial recipe
        registry.removeRecipes { it.getId() != null && it.getId() in ids && it !is IndustrialEmiRecipe }
    }
}
