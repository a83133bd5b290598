/*
 * Renders a themed button: each frame eases a highlight value toward the hover or focus state,
 * paints the focus ring and the panel in colours chosen from that state, then draws the label
 * centred and shortened to fit, with an optional glyph. While the label is shortened, a tooltip
 * shows the full message, and it is removed once the label fits again. minimumWidth reports the
 * width at which labels need no shortening.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.sounds.SoundManager
import net.minecraft.network.chat.Component
import net.minecraft.util.FastColor
import kotlin.math.ceil
import kotlin.math.round

/** Themed button with an optional glyph; labels that don't fit are shortened and shown in full as a tooltip. */
open class NexusButton(
	x: Int,
	y: Int,
	width: Int,
	message: Component,
	var glyph: NexusGlyph? = null,
	pressed: () -> Unit
) : Button(x, y, width, 20, message, { pressed() }, DEFAULT_NARRATION) {
	var selected = false
	var emphasis = false
	var fixedIcon = false
	// Message text of the tooltip this button set itself; while null, a tooltip set elsewhere is
	// neither replaced nor cleared.
	private var overflowText: String? = null
	private var highlight = 0f
	// Zero until the first render, so the first frame jumps straight to the target highlight.
	private var lastFrame = 0L

	override fun playDownSound(manager: SoundManager) = NexusControlSound.play(manager)

	override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
		val highlighted = active && isHoveredOrFocused
		val now = System.nanoTime()
		val target = if (highlighted) 1f else 0f
		// Share of an 80 ms transition elapsed since the last frame: 40 ms gives 0.5, and longer
		// gaps clamp to 1.
		val delta = if (lastFrame == 0L) 1f else ((now - lastFrame) / 1_000_000f / 80).coerceIn(0f, 1f)
		highlight = if (!TerminalPreferences.animations.get()) target
			else if (highlighted) minOf(target, highlight + delta) else maxOf(target, highlight - delta)
		lastFrame = now
		NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
		NexusPanel.draw(
			graphics, x, y, width, height,
			when {
				// Emphasised buttons only brighten up to 20% toward the bright accent.
				emphasis && active -> FastColor.ARGB32.lerp(highlight * .2f, NexusTheme.Accent.primary, NexusTheme.Accent.bright)
				selected && active -> NexusTheme.Panel.selected
				else -> FastColor.ARGB32.lerp(highlight, NexusTheme.Panel.default, NexusTheme.Panel.hover)
			},
			when {
				isFocused && active -> NexusTheme.Border.accent
				highlighted -> NexusTheme.Border.strong
				else -> NexusTheme.Border.subtle
			}
		)
		renderLabel(graphics)
	}

	protected open fun renderLabel(graphics: GuiGraphics) {
		val font = NexusFonts.font
		val color = if (!active) NexusTheme.Text.disabled else if (emphasis) NexusTheme.Accent.dark else NexusTheme.Text.primary
		val iconSize = 14
		val prefix = if (glyph == null) 0 else iconSize + 4
		// Glyph space is reserved on both sides so the label stays centred: width 100 with a glyph
		// leaves 100-8-36=56.
		val room = (width - 8 - prefix * 2).coerceAtLeast(0)
		val scale = NexusTypography.scale(message, .9f)
		// Limit is in unscaled font units, so room 56 at scale 0.9 allows 62.
		val limit = (room / scale).toInt()
		val shortened = font.width(message) > limit
		// Room for the ellipsis is taken from the limit before cutting.
		val label = if (shortened) font.plainSubstrByWidth(message.string, (limit - font.width("…")).coerceAtLeast(0)) + "…"
			else message.string
		val labelX = x + round((width - (font.width(label) * scale)) / 2).toInt()
		glyph?.let { NexusIcons.draw(graphics, it, if (fixedIcon) x + 6f else labelX - prefix - 0f, y + (height - iconSize) / 2f, iconSize.toFloat(), color) }
		NexusTypography.control(graphics, Component.literal(label), labelX, y + height / 2f, room, color, scale = scale)
		if (shortened && (tooltip == null || overflowText != null) && overflowText != message.string) {
			tooltip = Tooltip.create(message)
			overflowText = message.string
		} else if (!shortened && overflowText != null) {
			tooltip = null
			overflowText = null
		}
	}

	companion object {
		/**
		 * 36 matches the two 18 px glyph reservations in renderLabel; an empty list gives 8, or 44
		 * with an icon.
		 */
		fun minimumWidth(labels: Collection<Component>, withIcon: Boolean = true): Int =
			(labels.maxOfOrNull { ceil(NexusFonts.font.width(it) * NexusTypography.scale(it, .9f)).toInt() } ?: 0) + 8 + if (withIcon) 36 else 0
	}
}
