/*
 * Maps each action to a glyph and draws it centred in a box.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import net.minecraft.client.gui.GuiGraphics

/** Glyph drawn centred inside an action button. */
enum class NexusActionIcon(private val glyph: NexusGlyph) {
	ADD(NexusGlyph.PLUS),
	REMOVE(NexusGlyph.MINUS),
	BACK(NexusGlyph.BACK),
	FORWARD(NexusGlyph.ARROW),
	CLOSE(NexusGlyph.CLOSE),
	EXPAND(NexusGlyph.EXPAND),
	SORT(NexusGlyph.SORT);

	fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, color: Int) {
		// Icon side is capped at 14 and keeps at least a 1 px margin, so a 10 by 10 box gives size
		// 8 drawn at x+1, y+1.
		val size = minOf(14, width - 2, height - 2)
		NexusIcons.draw(graphics, glyph, x + (width - size) / 2f, y + (height - size) / 2f, size.toFloat(), color)
	}
}
