/*
 * Adapts one IndustrialRecipe to EMI, building its ingredients, outputs and catalysts once at
 * construction. addWidgets paints the shared IndustrialRecipeView background and then lays
 * interactive slots over its frames. Slot positions are the view's frame positions plus one pixel,
 * so layout changes must be made in both places. The machine block and the optional module are the
 * catalysts.
 */
package dev.caltalin.presentation.integration.emi

import dev.emi.emi.api.recipe.EmiRecipe
import dev.emi.emi.api.recipe.EmiRecipeCategory
import dev.emi.emi.api.stack.EmiIngredient
import dev.emi.emi.api.stack.EmiStack
import dev.emi.emi.api.widget.WidgetHolder
import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.integration.IndustrialRecipeView
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

class IndustrialEmiRecipe(
    private val category: EmiRecipeCategory,
    private val id: ResourceLocation,
    private val recipe: IndustrialRecipe,
) : EmiRecipe {
    /**
     * Resolved once and reused both as a catalyst and as the item the view draws enlarged.
     */
    private val machine = ItemStack(
        NexusBlocks.industrial.getValue(recipe.machine).get(),
    )

    /**
     * Each input keeps its count as the EMI amount.
     */
    private val inputs: List<EmiIngredient> = recipe.inputs.map { EmiIngredient.of(it.ingredient(), it.count().toLong()) }
    private val outputs: List<EmiStack> = recipe.outputs().map(EmiStack::of)
    /**
     * Null when the module string is empty, which drops it from the catalysts and skips its slot.
     */
    private val module = recipe.module.takeIf(String::isNotEmpty)?.let { EmiStack.of(NexusItems.modules.getValue(it).get()) }

    override fun getId(): ResourceLocation = id

    override fun getCategory(): EmiRecipeCategory = category

    override fun getInputs(): List<EmiIngredient> = inputs

    override fun getOutputs(): List<EmiStack> = outputs

    override fun getCatalysts(): List<EmiIngredient> = listOfNotNull(EmiStack.of(machine), module)

    override fun getDisplayWidth(): Int = IndustrialRecipeView.width

    override fun getDisplayHeight(): Int = IndustrialRecipeView.height

    override fun addWidgets(widgets: WidgetHolder) {
        // The drawable covers the whole display and runs the shared painter, ignoring the mouse
        // coordinates and frame delta.
        widgets.addDrawable(0, 0, displayWidth, displayHeight) { graphics, _, _, _ ->
            IndustrialRecipeView.draw(recipe, machine, graphics)
        }

        inputs.forEachIndexed { index, ingredient ->
            widgets.addSlot(ingredient, 11 + index % 3 * 22, 31 + index / 3 * 22).drawBack(false)
        }
        outputs.forEachIndexed { index, output ->
            widgets.addSlot(output, 187 + index % 2 * 22, 42 + index / 2 * 22)
                .drawBack(false)
                .recipeContext(this)
        }
        module?.let { widgets.addSlot(it, 11, 139).drawBack(false) }
        // This hover area matches the machine panel rectangle the view draws at (106, 30), 52 by
        // 56.
        widgets.addTooltipText(listOf(machine.hoverName), 106, 30, 52, 56)
        // Covers the footer from the divider at y 94, inset 9 pixels on each side. Total energy is
        // ticks times energy per tick, so 200 ticks at 40 per tick shows 8000.
        widgets.addTooltipText(
            listOf(
                Component.translatable("jei.nexus_storage.total_energy", recipe.ticks * recipe.energyPerTick),
                Component.translatable("jei.nexus_storage.automatic"),
            ),
            9,
            94,
            displayWidth - 18,
            43,
        )
    }
}
