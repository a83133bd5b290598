/*
 * Shows the recipes of one industrial machine in JEI. setRecipe lays input, output and catalyst
 * slots out on a 232 by 160 canvas. draw hands the background to IndustrialRecipeView. getTooltip
 * picks tooltip text by mouse region.
 */
package dev.caltalin.presentation.integration.jei

import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.integration.IndustrialRecipeView
import mezz.jei.api.constants.VanillaTypes
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder
import mezz.jei.api.gui.drawable.IDrawable
import mezz.jei.api.gui.ingredient.IRecipeSlotsView
import mezz.jei.api.helpers.IGuiHelper
import mezz.jei.api.gui.builder.ITooltipBuilder
import mezz.jei.api.recipe.IFocusGroup
import mezz.jei.api.recipe.RecipeIngredientRole
import mezz.jei.api.recipe.RecipeType
import mezz.jei.api.recipe.category.IRecipeCategory
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

class IndustrialRecipeCategory(
    machine: String,
    private val type: RecipeType<IndustrialDisplayRecipe>,
    gui: IGuiHelper
) : IRecipeCategory<IndustrialDisplayRecipe> {
    /**
     * getValue throws if the machine key is missing from the map, so each category must be built
     * from a known machine.
     */
    private val machineStack = ItemStack(NexusBlocks.industrial.getValue(machine).get())
    private val icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK, machineStack)

    override fun getRecipeType(): RecipeType<IndustrialDisplayRecipe> = type
    override fun getTitle(): Component = machineStack.hoverName
    override fun getIcon(): IDrawable = icon
    override fun getWidth(): Int = 232
    override fun getHeight(): Int = 160
    override fun getRegistryName(recipe: IndustrialDisplayRecipe): ResourceLocation = recipe.id

    override fun setRecipe(builder: IRecipeLayoutBuilder, recipe: IndustrialDisplayRecipe, focuses: IFocusGroup) {
        // Inputs fill a three-column grid with a 22-pixel pitch, so index 4 lands in column 1, row
        // 1 at (34, 54).
        recipe.recipe.inputs.forEachIndexed { index, input ->
            builder.addInputSlot(12 + index % 3 * 22, 32 + index / 3 * 22)
                .addItemStacks(input.items.toList())
        }
        // Outputs use two columns from x 188, so index 3 lands at (210, 65).
        recipe.recipe.outputs().forEachIndexed { index, output ->
            builder.addOutputSlot(188 + index % 2 * 22, 43 + index / 2 * 22).addItemStack(output)
        }
        // The machine is added as a catalyst with no drawn slot, so a uses lookup on the machine
        // still finds this recipe.
        builder.addInvisibleIngredients(RecipeIngredientRole.CATALYST).addItemStack(machineStack)
        // An empty module string means the recipe needs no module; any other value must be a key
        // of the modules map, or getValue throws.
        if (recipe.recipe.module.isNotEmpty()) {
            builder.addSlot(RecipeIngredientRole.CATALYST, 12, 140)
                .addItemStack(ItemStack(NexusItems.modules.getValue(recipe.recipe.module).get()))
        }
    }

    override fun draw(
        display: IndustrialDisplayRecipe,
        slots: IRecipeSlotsView,
        graphics: GuiGraphics,
        mouseX: Double,
        mouseY: Double
    ) {
        IndustrialRecipeView.draw(display.recipe, machineStack, graphics)
    }

    override fun getTooltip(
        tooltip: ITooltipBuilder,
        display: IndustrialDisplayRecipe,
        slots: IRecipeSlotsView,
        mouseX: Double,
        mouseY: Double
    ) {
        // This rectangle shows the machine's name when hovered.
        if (mouseX in 106.0..158.0 && mouseY in 30.0..86.0) {
            tooltip.add(machineStack.hoverName)
        }
        // The band from y 94 down to the bottom shows energy and automation info.
        if (mouseY >= 94.0) {
            // Total energy is ticks times energy per tick, for example 200 ticks at 20 per tick
            // gives 4000.
            tooltip.add(Component.translatable("jei.nexus_storage.total_energy", display.recipe.ticks * display.recipe.energyPerTick))
            tooltip.add(Component.translatable("jei.nexus_storage.automatic"))
        }
    }
}
