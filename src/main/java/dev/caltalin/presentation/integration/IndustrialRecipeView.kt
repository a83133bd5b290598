/*
 * Paints the fixed 232 by 160 background of an industrial recipe display: header labels, empty
 * slot frames for inputs and outputs, the machine item enlarged in a central panel, two arrows,
 * and a footer with duration, power and compute values. It draws frames only, so a caller that
 * places items must use matching coordinates. The width and height constants also serve as the
 * display size.
 */
package dev.caltalin.presentation.integration

import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

object IndustrialRecipeView {
    const val width = 232
    const val height = 160
    fun draw(recipe: IndustrialRecipe, machineStack: ItemStack, graphics: GuiGraphics) {
        val font = NexusFonts.font
        NexusPanel.draw(graphics, 0, 0, width, height, NexusTheme.Background.base)
        graphics.fill(1, 1, width - 1, 21, NexusTheme.Panel.active)
        graphics.drawString(font, Component.translatable("jei.nexus_storage.inputs"), 10, 7, NexusTheme.Text.secondary, false)
        graphics.drawString(font, Component.translatable("jei.nexus_storage.outputs"), 179, 7, NexusTheme.Text.secondary, false)

        // Inputs fill a grid three wide with a 22-pixel pitch, so index 4 is column 1, row 1, at
        // (32, 52).
        recipe.inputs.indices.forEach { index ->
            slot(graphics, 10 + index % 3 * 22, 30 + index / 3 * 22, false)
        }
        // Outputs use two columns starting at x 186, so index 3 sits at (208, 63).
        recipe.outputs().indices.forEach { index ->
            slot(graphics, 186 + index % 2 * 22, 41 + index / 2 * 22, true)
        }

        NexusPanel.draw(graphics, 106, 30, 52, 56, NexusTheme.Panel.active, NexusTheme.Border.default)
        // Push and pop confine the translate and the 2.4 scale to the machine item, so the
        // 16-pixel item grows to about 38 pixels inside the 52 by 56 panel.
        graphics.pose().pushPose()
        graphics.pose().translate(112f, 38f, 0f)
        graphics.pose().scale(2.4f, 2.4f, 1f)
        graphics.renderItem(machineStack, 0, 0)
        graphics.pose().popPose()
        NexusActionIcon.FORWARD.draw(graphics, 82, 47, 20, 20, NexusTheme.Accent.primary)
        NexusActionIcon.FORWARD.draw(graphics, 162, 47, 20, 20, NexusTheme.Accent.primary)

        graphics.fill(9, 94, width - 9, 95, NexusTheme.Border.subtle)
        // Dividing by 20.0 converts ticks to seconds at 20 ticks per second, so 100 ticks shows
        // 5.0.
        graphics.drawString(font, Component.translatable("jei.nexus_storage.duration", recipe.ticks / 20.0), 10, 102, NexusTheme.Text.primary, false)
        graphics.drawString(font, Component.translatable("jei.nexus_storage.power", recipe.energyPerTick), 126, 102, NexusTheme.Text.accent, false)
        graphics.drawString(font, Component.translatable("jei.nexus_storage.coordination", recipe.minimumCompute), 10, 120, NexusTheme.Text.secondary, false)

        // An empty module string means no module is needed, so the extra slot and its label are
        // skipped.
        if (recipe.module.isNotEmpty()) {
            slot(graphics, 10, 138, false)
            graphics.drawString(font, Component.translatable("jei.nexus_storage.module_required"), 36, 144, NexusTheme.Text.accent, false)
        }
    }

    private fun slot(graphics: GuiGraphics, x: Int, y: Int, output: Boolean) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            20,
            20,
            NexusTheme.Background.void,
            if (output) NexusTheme.Accent.muted else NexusTheme.Border.default,
        )
    }
}
