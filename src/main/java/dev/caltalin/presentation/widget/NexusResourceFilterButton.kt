/*
 * A filter button for one resource category. Its label comes from a translation key built from the
 * lowercased category name, and it paints that category's icon inset by 2 px on each side.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.api.NexusResourceCategory

import java.util.Locale

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

internal class NexusResourceFilterButton(
    x: Int,
    y: Int,
    val category: NexusResourceCategory,
    pressed: () -> Unit,
) : NexusFilterIconButton(
    x,
    y,
    Component.translatable("gui.nexus_storage.filter.category.${category.name.lowercase(Locale.ROOT)}"),
    pressed,
) {
    override fun drawIcon(graphics: GuiGraphics, color: Int) {
        NexusResourceCategoryIcon.draw(graphics, category, x + 2, y + 2, width - 4, color)
    }
}
