/*
 * Maps a resource category to its matching glyph and passes the position, size and color unchanged
 * to the shared icon renderer.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons

import net.minecraft.client.gui.GuiGraphics

internal object NexusResourceCategoryIcon {
    fun draw(graphics: GuiGraphics, category: NexusResourceCategory, x: Int, y: Int, size: Int, color: Int) {
        NexusIcons.draw(
            graphics,
            when (category) {
                // This when is used as a value and has no else branch, so adding a category
                // constant fails to compile until it gets a glyph here.
                NexusResourceCategory.ITEM -> NexusGlyph.ITEM
                NexusResourceCategory.FLUID -> NexusGlyph.FLUID
                NexusResourceCategory.CHEMICAL -> NexusGlyph.CHEMICAL
                NexusResourceCategory.HEAT -> NexusGlyph.HEAT
                NexusResourceCategory.OTHER -> NexusGlyph.OTHER
            },
            x,
            y,
            size,
            color,
        )
    }
}
