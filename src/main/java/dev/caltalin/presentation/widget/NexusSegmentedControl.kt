/*
 * Draws a row of equal-width options inside an inset panel with exactly one highlighted. The
 * choice can be changed by clicking or with the Left, Right, Home, End, Space and Enter keys.
 * Every change goes through select, which ignores repeats, updates selectedIndex, reports the new
 * index through the changed callback and plays the control sound. The selectedIndex setter keeps
 * message equal to the selected choice, which narration reads as the title. The widget is built at
 * 0,0 with a height of 24, so its owner has to position it.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.sounds.SoundManager
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

/** Equal-width mutually exclusive options. */
class NexusSegmentedControl(
    width: Int,
    private val choices: List<Component>,
    private val changed: (Int) -> Unit,
) : AbstractWidget(0, 0, width, 24, Component.empty()) {
    /**
     * The setter rejects indices out of range and copies the chosen label into message. Setting it
     * directly does not call changed.
     */
    var selectedIndex = 0
        set(value) {
            require(value in choices.indices)
            field = value
            message = choices[value]
        }

    init {
        // At least two choices are required. Assigning 0 afterwards runs the setter, so message
        // starts as the first choice.
        require(choices.size >= 2)
        selectedIndex = 0
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        NexusFocus.draw(graphics, x, y, width, height, isFocused, active)
        NexusPanel.draw(
            graphics, x, y, width, height, NexusTheme.Background.void,
            if (isFocused && active) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        val inset = 2
        // The width minus a 2-pixel inset on each side is split evenly as a float. For example,
        // width 100 with 3 choices gives 32 per segment.
        val segmentWidth = (width - inset * 2f) / choices.size
        choices.forEachIndexed { index, choice ->
            val left = x + inset + index * segmentWidth
            if (selectedIndex == index) {
                NexusCanvas.rounded(
                    graphics, left, y.toFloat() + inset, segmentWidth, (height - inset * 2).toFloat(),
                    2f, if (active) NexusTheme.Panel.selected else NexusTheme.Panel.default,
                )
            }
            // Each label is centred in its segment at 0.8 scale, limited to the segment width
            // minus 8 pixels.
            NexusTypography.centered(
                graphics, choice,
                left + segmentWidth / 2f, y + height / 2f,
                segmentWidth.toInt() - inset * 4,
                when {
                    !active -> NexusTheme.Text.disabled
                    index == selectedIndex -> NexusTheme.Text.primary
                    else -> NexusTheme.Text.secondary
                },
                0.8f,
            )
        }
    }

    override fun onClick(mouseX: Double, mouseY: Double, button: Int) {
        // Maps the click back to a segment using the same 2-pixel inset. For example, width 100, 3
        // choices and a click 50 pixels right of x give 48*3/96 = 1.5, so index 1. Clamping keeps
        // clicks on the insets in range.
        val index = ((mouseX - x - 2) * choices.size / (width - 4)).toInt()
        select(index.coerceIn(choices.indices))
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (!active) return false
        when (keyCode) {
            // Left and Right stop at the ends, while Space and Enter advance and wrap from the
            // last choice back to the first.
            GLFW.GLFW_KEY_LEFT -> select((selectedIndex - 1).coerceAtLeast(0))
            GLFW.GLFW_KEY_RIGHT -> select((selectedIndex + 1).coerceAtMost(choices.lastIndex))
            GLFW.GLFW_KEY_HOME -> select(0)
            GLFW.GLFW_KEY_END -> select(choices.lastIndex)
            GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER ->
                select((selectedIndex + 1) % choices.size)
            else -> return false
        }
        // Handled keys return true even when the selection was already at an end and nothing
        // changed.
        return true
    }

    /**
     * The sound is played here rather than in playDownSound, so it is heard only when the
     * selection actually changes.
     */
    private fun select(index: Int) {
        if (index != selectedIndex) {
            selectedIndex = index
            changed(index)
            NexusControlSound.play(Minecraft.getInstance().soundManager)
        }
    }

    /**
     * Left empty so the default click sound does not play; select plays its own sound instead.
     */
    override fun playDownSound(manager: SoundManager) {}

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
        // The position is 1-based, so the second of three choices is narrated with 2 and 3.
        output.add(
            NarratedElementType.POSITION,
            Component.translatable("gui.nexus_storage.option_position", selectedIndex + 1, choices.size),
        )
        if (active) output.add(NarratedElementType.USAGE, Component.translatable("gui.nexus_storage.segment_usage"))
    }
}
